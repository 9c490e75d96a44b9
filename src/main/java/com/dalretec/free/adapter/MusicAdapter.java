/*
 * Shows a list of Song objects as rows with the title, the singer and the duration formatted by
 * DateUtil.formatTime, each row with a "use" text view. Tapping that view passes the song to the
 * listener set through setOnMusicItemClickListener, and nothing happens while no listener is set.
 * setSongs swaps the list and refreshes the whole view.
 */
package com.dalretec.free.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalretec.free.R;
import com.dalretec.free.data.Song;
import com.dalretec.free.utils.DateUtil;

import java.util.ArrayList;

public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Must not be null, since getItemCount and binding read it without a check.
     */
    private ArrayList<Song> songs;
    private LayoutInflater mInflater;
    private Context mContext;

    private MusicItemClickListener onMusicItemClickListener;

    public void setOnMusicItemClickListener(MusicItemClickListener listener) {
        this.onMusicItemClickListener = listener;
    }

    public interface MusicItemClickListener{
        public void onClick(Song item);
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView songNameTxt;
        public TextView singerTxt;
        public TextView timeLenTxt;
        public TextView musicUseTxt;

        public ItemHolder(View itemView) {
            super(itemView);
            songNameTxt = (TextView) itemView.findViewById(R.id.song_name_tv);
            singerTxt = (TextView) itemView.findViewById(R.id.singer_tv);
            timeLenTxt = (TextView) itemView.findViewById(R.id.time_len_tv);
            musicUseTxt = (TextView) itemView.findViewById(R.id.txt_music_use);
        }
    }

    /**
     * The initial list is shown without a notify call, which is enough when the adapter is
     * attached to its RecyclerView afterwards.
     */
    public MusicAdapter(Context ctx, ArrayList<Song> allSong) {
        this.mInflater = LayoutInflater.from(ctx);
        this.songs = allSong;
        this.mContext = ctx;
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
        this.notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.music_item, viewGroup, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemHolder h = (ItemHolder) holder;
        Song song = songs.get(position);
        h.songNameTxt.setText(song.getTitle());
        h.singerTxt.setText(song.getSinger());
        h.timeLenTxt.setText(DateUtil.formatTime(song.getDuration()));
        // The handler looks up songs.get(position) when tapped, not when bound, so it reads
        // whichever song sits at that position in the current list.
        h.musicUseTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (onMusicItemClickListener != null){
                   onMusicItemClickListener.onClick(songs.get(position));
               }
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }
}
