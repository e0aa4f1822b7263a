package sytator.domod;

/**
 * Data about one survey data file
 */
public abstract class CountDataFile implements TimedInterface {
	public long uniqueID;
	
	/** 
	 * Basename of file
	 */
	public String fileName;
	
	/** 
	 * Size of data in bytes
	 */
	public long size;
	public long length() {
		return size;
	}
	
	/**
	 * Milliseconds.
	 * Either creation or modified date of file on source (phone or desktop)
	 */
	public long date;
	
	/**
	 * Copies only the four fields declared here. A subclass has to copy its own fields separately.
	 */
	public void copyFrom(CountDataFile other) {
		uniqueID = other.uniqueID;
		fileName = other.fileName;
		size = other.size;
		date = other.date;
	}

	@Override
	public long getTime() {
		return date;
	}
	
	@Override
	public String toString() {
		return fileName;
	}
}
