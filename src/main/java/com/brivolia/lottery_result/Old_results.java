/*
 * Lists old draw results from the Firebase node "Old Results" in a two-column grid, ordered newest
 * first by each upload's time. A value listener added in onCreate and removed in onDestroy
 * rebuilds the list, the sort and the adapter on every data change. Tapping an item or its text
 * opens Old_Result_webviewer with that upload's image URL.
 */
package com.brivolia.lottery_result;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivolia.lottery_result.Model.ImageAdapter;
import com.brivolia.lottery_result.Model.UploadOldResult;
import com.brivolia.lottery_result.RecyclerView.SpaceDecoration;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Old_results extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private ImageAdapter mAdapter;

    private ProgressBar mProgressCircle;

    private DatabaseReference mDatabaseRef;
    /**
     * Shared by the data listener and the click handlers. Click positions index into it after
     * sorting, so it must stay in the order the adapter was built with.
     */
    private List<UploadOldResult> mUploads;
    private ValueEventListener mDBListener;
    RelativeLayout parentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_results);
        mRecyclerView=findViewById(R.id.recycler_view);
        parentLayout=findViewById(R.id.old_result_parent);
        mRecyclerView.setHasFixedSize(true);
        // Grid of two columns.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,2));
        mRecyclerView.addItemDecoration(new SpaceDecoration(10,50));
        mRecyclerView.setAdapter(mAdapter);

        mProgressCircle=findViewById(R.id.progress_circle);
        mUploads=new ArrayList<>();
        mDatabaseRef= FirebaseDatabase.getInstance().getReference("Old Results");
        // Fires once with the current data and again on every change, until onDestroy removes it.
        // Each call rebuilds the list and the adapter.
        mDBListener = mDatabaseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot holds the full list, so start from an empty one
                mUploads.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    // Firebase maps each child onto UploadOldResult by field names, so the class
                    // has to match the stored keys.
                    UploadOldResult upload = postSnapshot.getValue(UploadOldResult.class);
                    mUploads.add(upload);

                }

                // Sorts descending by time so the most recent result comes first.
                Collections.sort(mUploads, new IdSorter());

                // A new adapter is created on every change, so the click listener below must be
                // attached again each time.
                mAdapter=new ImageAdapter(Old_results.this,mUploads);
                parentLayout.setBackgroundColor(Color.parseColor("#F91D3D"));
                mRecyclerView.setAdapter(mAdapter);
                mProgressCircle.setVisibility(View.INVISIBLE);
                // Both click paths do the same thing: open the viewer for the tapped row.
                mAdapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent i = new Intent(Old_results.this, Old_Result_webviewer.class);
                        // The "imageLink" key is what Old_Result_webviewer reads in its onCreate.
                        i.putExtra("imageLink",mUploads.get(position).getmImageUrl());
                        startActivity(i);
                    }

                    @Override
                    public void onTextViewClick(int position) {
                        Intent i = new Intent(Old_results.this, Old_Result_webviewer.class);
                        i.putExtra("imageLink",mUploads.get(position).getmImageUrl());
                        startActivity(i);
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a read failure the message is shown and the spinner hidden, and the grid
                // keeps whatever it last held.
                Toast.makeText(Old_results.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                mProgressCircle.setVisibility(View.INVISIBLE);
            }
        });



    }

    /**
     * Reverses natural order by comparing o2 against o1. With times a < b, compare(a, b) is
     * positive, so b sorts before a.
     */
    public class IdSorter implements Comparator<UploadOldResult> {

        @Override
        public int compare(UploadOldResult o1, UploadOldResult o2) {
            return o2.getTime().compareTo(o1.getTime());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops Firebase from calling back into a destroyed activity.
        mDatabaseRef.removeEventListener(mDBListener);
    }

    @Override
    public void onBackPressed() {
        // Back press just closes the list, with no ad step.
        finish();
    }
}
