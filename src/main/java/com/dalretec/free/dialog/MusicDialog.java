/*
 * Song picker with a search box. initView loads every song once through AudioUtils and hands the
 * list and the item listener to a MusicAdapter. After each edit, a text watcher toggles the delete
 * icon and swaps the adapter's data for searchSongs' result. The delete button clears the query,
 * which triggers the watcher again and restores the full list.
 */
package com.dalretec.free.dialog;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretec.free.R;
import com.dalretec.free.adapter.MusicAdapter;
import com.dalretec.free.data.AudioUtils;
import com.dalretec.free.data.Song;

import java.util.ArrayList;

public class MusicDialog extends BaseFragmentDialog implements View.OnClickListener {

    private RecyclerView recyclerView;

    private MusicAdapter musicAdapter;

    private MusicAdapter.MusicItemClickListener onMusicItemClickListener;

    private EditText mSearchEditTxt;

    private ImageView mDeleteBtn;

    private TextView mCancelBtn;

    /**
     * Full list loaded once in initView; searches filter it but never change it.
     */
    private ArrayList<Song> songs;

    public MusicDialog() {
        setLayoutID(R.layout.dialog_music);
    }

    public static MusicDialog newInstance() {
        return new MusicDialog();
    }

    /**
     * Must be called before initView runs, because the listener is passed to the adapter only
     * there.
     */
    public void setOnMusicItemClickListener(MusicAdapter.MusicItemClickListener listener) {
        this.onMusicItemClickListener = listener;
    }


    @Override
    public void initView() {
        this.songs = AudioUtils.getAllSongs(getContext());


        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        Log.d("songs", "songs=" + songs.size());
        this.musicAdapter = new MusicAdapter(getContext(), songs);
        this.musicAdapter.setOnMusicItemClickListener(onMusicItemClickListener);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.setAdapter(musicAdapter);

        this.mSearchEditTxt = (EditText) view.findViewById(R.id.edit);
        mDeleteBtn = (ImageView) view.findViewById(R.id.btn_del);

        this.mSearchEditTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon is shown only while the box holds any text, including spaces
                // alone.
                if (!mSearchEditTxt.getText().toString().equals("")) {
                    mDeleteBtn.setVisibility(View.VISIBLE);
                } else {
                    mDeleteBtn.setVisibility(View.GONE);
                }

                // Re-filters on every edit, using the full list as the source each time.
                ArrayList<Song> dataList = searchSongs(mSearchEditTxt.getText().toString());
                musicAdapter.setSongs(dataList);

            }
        });
        mDeleteBtn.setOnClickListener(this);
        mCancelBtn = (TextView) view.findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(this);
    }


    /**
     * A blank or whitespace-only query returns the songs list itself; any other query builds a new
     * list.
     */
    public ArrayList searchSongs(String params) {
        if (params.trim().equals("")) {
            return songs;
        }

        ArrayList<Song> dataList = new ArrayList<>();
        for (int i = 0; i < songs.size(); i++) {
            Song song = songs.get(i);
            // Matching is a case-sensitive substring test on the raw query, so "Love" does not
            // match "love", and " love" with a leading space matches only titles or singers that
            // contain that space.
            if (song.getTitle().contains(params) || song.getSinger().contains(params)) {
                dataList.add(song);
            }
        }
        return dataList;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_del:
                // Clearing the text fires afterTextChanged, which hides the delete icon and resets
                // the list.
                mSearchEditTxt.setText("");
                break;
            case R.id.btn_cancel:
                // Cancel goes through onDismiss with a null dialog.
                this.onDismiss(null);
                break;

        }
    }
}
