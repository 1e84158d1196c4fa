/*
 * Holds three strings (thumb, gallery id and gallery thumb), each with a plain getter and setter;
 * as a Serializable it can be put into an Intent or Bundle extra.
 */
package elretra.bixpe.dispositivos.android.localizacion.bean;

import java.io.Serializable;

public class GalleryBean implements Serializable{
	/**
	 * Fields are package-private, so classes in the same package can read or set them without the
	 * accessors.
	 */
	String thumb;
	String gallery_id;
	String gallery_thumb;
	
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getGallery_thumb() {
		return gallery_thumb;
	}
	public void setGallery_thumb(String gallery_thumb) {
		this.gallery_thumb = gallery_thumb;
	}
	public String getGallery_id() {
		return gallery_id;
	}
	public void setGallery_id(String gallery_id) {
		this.gallery_id = gallery_id;
	}

}
