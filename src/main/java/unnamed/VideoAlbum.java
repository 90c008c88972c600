/*
 * Holds one MediaStore bucket together with the videos added to it, and builds a count label from
 * string resources on the first call to getLabel, then caches it.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.cyvevex.colorplayer.R;

import java.util.ArrayList;

public class VideoAlbum{

	private long bucketId;
	private String name;
	/**
	 * Starts empty and is never replaced, so addVideo only drops null videos.
	 */
	private ArrayList<VideoObject> videos= new ArrayList<VideoObject>();
	
	private String displayLabel;
	
	public VideoAlbum(long bucketId,String name) {
		this.bucketId = bucketId;
		this.name = name;
	}
	

	public String getName() {
		return name;
	}

	

	public ArrayList<VideoObject> getVideos() {
		return videos;
	}
	public void addVideo(VideoObject video){
		if(videos != null&&video!= null){
			this.videos.add(video);
		}
	}
	public long getBucketId() {
		return bucketId;
	}

	/**
	 * The label is built once and cached, so videos added later do not change it. Counts 0 and 1
	 * use the singular format; a count of 3 uses the plural format with "3".
	 */
	public String getLabel(Context context) {
		if(TextUtils.isEmpty(displayLabel)){
			int size = videos!=null?videos.size():0;
			if(size<=1){
				displayLabel = String.format(context.getString(R.string.format_number_video),String.valueOf(size));
			}else{
				displayLabel = String.format(context.getString(R.string.format_number_videos),String.valueOf(size));
			}
		}
		return displayLabel;
	}
}
