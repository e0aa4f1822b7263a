package solvedex.sytator.client.qry;

import com.vaultagemedia.io.HttpUtils;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;
import sytator.domod.ImageInfo;
import sytator.utils.HttpUtilsFactory;

import java.io.File;
import java.io.InputStream;

/**Queries for images
 *
 */
public class QueryImages extends SolvedexJSONQueryImpl {
	/**
	 * Ends in "/" so the purpose and the file name can be appended directly.
	 */
	private final String imgEndpoint;

	public QueryImages(SytaTorConnection conn) {
		super(conn);
		imgEndpoint = conn.address.getUrl()+ conn.address.getImgServiceEndpoint()+"/";
	}

	@Override
	protected String getId() {
		return "fieldteamimages";
	}

	@Override
	protected void assertParams() throws SytaTorException {
	}


	public File getImage(ImageInfo.ImagePurpose purpose, Object imgId, ImageInfo.ImageViewerDevice device, ImageInfo.ImageSize size, File folder) throws Exception{
		// For example, imgId 42 with device A and size B gives "42_A_B.png", stored locally with
		// the purpose name as a prefix.
		final String fname = imgId + "_"+device.name() +"_"+size.name()+".png";
		final File f = new File(folder,purpose.name()+"_" + fname);

		// An existing local file is returned as is, so once an image is downloaded it is never
		// fetched again; a download that fails leaves no file.
		if(f.exists())
			return f;

		final String url = imgEndpoint + purpose.name() +"/" + fname;
		final InputStream stream = HttpUtilsFactory.createHttpUtils().get(url, null,null, TIMEOUT_SEC);

		try {
			HttpUtils.streamToFile(stream, f);
		}
		catch (Exception e) {
			f.delete();
			throw e;
		}
		finally {
			stream.close();
		}

		return f;
	}
}
