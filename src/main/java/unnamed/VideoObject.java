/*
 * Holds one video. The fields marked with SerializedName are what Gson reads and writes, while the
 * transient bucket, date and selection fields stay in memory only. copy makes a new object that
 * keeps the selection flag and the original createdAt text.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.cyvevex.colorplayer.R;

import java.util.Date;

public class VideoObject{
	@SerializedName("id")
	private long id;
	@SerializedName("title")
	private String title;
	@SerializedName("path")
	private String path;
	@SerializedName("duration")
	private long duration;
	@SerializedName("created_at")
	private String createdAt;
	
	/**
	 * Gson skips transient fields by default, so these three are neither written nor restored from
	 * JSON.
	 */
	private transient long bucketId;
	private transient Date dateModified;
	private transient boolean selected;
	public VideoObject() {
	}

	public VideoObject(long id, String title, long bucketId, String path, long duration, Date dateModified) {
		this.id = id;
		this.title = title;
		this.bucketId = bucketId;
		this.path = path;
		this.duration = duration;
		this.dateModified = dateModified;
		if (this.dateModified != null) {
			// createdAt is set only here and in copy, so setDateModified leaves it unchanged. A
			// null date leaves it null.
			this.createdAt = DateFormatter.format(dateModified, "yyyy/MM/dd HH:mm:ss");
		}
	}

	public long getId() {
		return id;
	}
	public String getPath(){
		return path;
	}
	public long getBucketId() {
		return bucketId;
	}

	public long getDuration() {
		return duration;
	}
	
	public Date getDateModified() {
		return dateModified;
	}

	public void setDateModified(Date dateModified) {
		this.dateModified = dateModified;
	}
	/**
	 * A null or empty title is replaced by the untitled string resource when read; the stored
	 * title itself is not changed.
	 */
	public String getTitle(Context context) {
		return TextUtils.isEmpty(title)?context.getString(R.string.title_untitle):title;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * The constructor recomputes createdAt from dateModified, so the original text is copied back
	 * over it to keep both objects equal even after setDateModified. The copy shares the same Date
	 * instance.
	 */
	public VideoObject copy() {
		VideoObject video = new VideoObject(id, title, bucketId, path, duration, dateModified);
		video.setSelected(selected);
		video.createdAt = createdAt;
		return video;
	}
	
	public String getCreatedAt() {
		return createdAt;
	}
}
