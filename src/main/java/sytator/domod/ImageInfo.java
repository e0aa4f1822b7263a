package sytator.domod;

/**
 * Description of an image stored on the server.
 * Used by the server side when reading/writing to the database, or uploading image files.
 */
public class ImageInfo {

	public enum ImagePurpose { client, project, user }

	public String fileName;
	public long fileLength;
	public long fileModified;
	
	/** 
	 * Size of image.
	 */
	public enum ImageSize { 
		icon,		// 32x32
		thumbnail,	// 128x128
		full		// Could be huge!
	}
	
	public enum ImageViewerDevice {
		/**
		 * Will be displayed on a vary narrow screen. Give it a portrait aspect ratio. Smallish size.
		 */
		mobile,
		/**
		 * Will be come larger for the device. Force a square aspect ratio.
		 */
		desktop 
	}
	
}
