/*
 * Reads JSON files with SimpleJSONParser and fills project, camera, video file, classification,
 * button, signal, screen-label and form objects from them. Each public file method parses through
 * toObject and hands the resulting facade to the matching to-method or convert. Those methods can
 * also be called directly with an already-parsed object. The time-zone selection given at
 * construction is used for every date read.
 */
package solvedex.sytator.client.qry;

import com.wellalin.traffic.sytator.domod.StationInfo;
import com.vaultagemedia.io.json.JSONArrayFacade;
import com.vaultagemedia.io.json.JSONObjectFacade;
import com.vaultagemedia.io.json.SimpleJSONParser;

import sytator.domod.CountClassificationSystem;
import sytator.utils.TimeAndDateUtils;

import solvedex.domod.DynamicForm;
import solvedex.domod.DynamicFormField;
import solvedex.domod.DynamicFormFieldType;
import solvedex.domod.VideoCameraDef;
import solvedex.domod.VideoCameraFile;
import solvedex.domod.VideoProjectData;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

/**
 * Convert JSON files to 'DOMod' objects (data objects specific to the GC domain)
 */
public class VideoAnalysisDataFileDecoder {

	private final TimeAndDateUtils.TimeZoneSelection tz;
	
	public VideoAnalysisDataFileDecoder(TimeAndDateUtils.TimeZoneSelection tz) {
		this.tz = tz;
	}

	/**
	 * Convert a complete project data file, with cameras, surveys and
	 * class definitions defined in the same structure.
	 *
	 * @param srcFile File to be parsed
	 * @return
	 * 		VideoProjectData instance
	 */
	public VideoProjectData decodeCompleteFile(File srcFile) throws Exception {
		VideoProjectData projData = new VideoProjectData();
		convert(toObject(srcFile), projData);
		return projData;
	}


	private JSONObjectFacade toObject(File src) throws Exception {
		// The parsed top-level map is wrapped so later reads can use the facade's typed getters
		// with defaults.
		Map obj = SimpleJSONParser.parseObject(src, null);
		return new JSONObjectFacade(obj);
	}

	/**
	 * Convert complete project file
	 * @param src
	 * 		source object facade
	 * @param dst
	 * 		project data destination to populate
	 */
	public void convert(JSONObjectFacade src, VideoProjectData dst) {
		dst.projectName = src.getString("projectname", null);
		dst.formID = src.getLong("formid", 0L);

		JSONArrayFacade camrec;

		// (1) add default camera profiles
		camrec = src.getArray("cameras");
		// A missing cameras array leaves the project with no default cameras.
		if (camrec != null) {
			for (int i=0; i<camrec.size(); i++) {
				JSONObjectFacade rec = camrec.getObject(i);
				setCameraDef(rec, dst.addCamera());
			}
		}

		// (2) add survey-specific records
		JSONArrayFacade survs = src.getArray("surveys");
		if (survs != null) {
			for (int i=0; i<survs.size(); i++) {
				JSONObjectFacade rec = survs.getObject(i);
				String surveyID = rec.getString("surveyid");

				// Unlike the top-level list, a survey's cameras array is read without a null
				// check, so each survey entry needs one; each camera goes to the survey
				// getOrAddSurvey returns for its surveyid.
				camrec = rec.getArray("cameras");
				for (int j=0; j<camrec.size(); j++) {
					JSONObjectFacade cam = camrec.getObject(j);
					setCameraDef(cam, dst.getOrAddSurvey(surveyID).addCamera());
				}
			}
		}

		// (3) add class definitions
		JSONArrayFacade classrecs = src.getArray("classdefinitions");
		if (classrecs != null) {
			for (int i = 0; i < classrecs.size(); i++) {
				JSONObjectFacade cls = classrecs.getObject(i);
				// Each entry becomes a classification system through toClassSystem, the same path
				// parseClassFile uses for a standalone file.
				dst.addClassificationSystem(toClassSystem(cls));
			}
		}
	}

	/**
	 * Parse camera and populate to target
	 * @param rec
	 * 		source data
	 * @param dst
	 * 		target to populate with camera's properties
	 */
	public void setCameraDef(JSONObjectFacade rec, VideoCameraDef dst) {
		dst.uniqueID = rec.getLong("id");
		// Offset defaults to 0 seconds when absent; the neighbouring reads use the getters without
		// a default.
		dst.offsetSeconds = rec.getInt("offset", 0);
		dst.latitude = rec.getDouble("latitude");
		dst.longitude = rec.getDouble("longitude");
		dst.direction.setDegrees(rec.getDouble("direction"));
		dst.label = rec.getString("label");
		dst.description = rec.getString("description");
		dst.defaults.classSystemID = rec.getLong("classrecid");

		rec.getObject("qc");

		JSONArrayFacade filerecs = rec.getArray("fileset");
		// The fileset array is read without a null check, unlike buttons, signals and labels, so a
		// camera record needs it; each entry becomes a file attached to this camera.
		for (int i=0; i<filerecs.size(); i++) {
			parseVideoCameraFile(filerecs.getObject(i), dst);
		}

		JSONArrayFacade buttonrecs = rec.getArray("buttons");
		if (buttonrecs != null) {
			for (int i=0; i<buttonrecs.size(); i++) {
				dst.addButton(toButton(buttonrecs.getObject(i)));
			}
		}

		JSONArrayFacade signalrecs = rec.getArray("signals");
		if (signalrecs != null) {
			for (int i=0; i<signalrecs.size(); i++) {
				dst.addSignal(toSignal(signalrecs.getObject(i)));
			}
		}
		JSONArrayFacade labelrecs = rec.getArray("labels");
		if (labelrecs != null) {
			for (int i=0; i<labelrecs.size(); i++) {
				dst.addScreenLabel(toScreenLabel(labelrecs.getObject(i)));
			}
		}
	}

	public VideoCameraFile parseAnalyzedFileData(File src, VideoCameraDef videoCam) throws Exception {
		return parseVideoCameraFile(toObject(src), videoCam);
	}

	private VideoCameraFile parseVideoCameraFile(JSONObjectFacade objjs, VideoCameraDef videoCam) {
		// The file is created on the given camera first, so both parseAnalyzedFileData and
		// setCameraDef attach the parsed file to that camera.
		VideoCameraFile dst = videoCam.addFile(objjs.getString("name"));

		dst.size = objjs.getLong("size", 0L);
		dst.setDurationSeconds(objjs.getInt("duration", 0));
		dst.label = objjs.getString("label");
		dst.date = tz.getISODate(objjs, "starttime", 0L);
		// A starttime of 0, whether given or missing, counts as unset.
		if (dst.date == 0L) {
			// fall back to start time given as separate date/time components
			JSONObjectFacade start = objjs.getObject("start");
			if (start != null) {
				// Calendar months are zero-based, so JSON month 3 (March) becomes 2; seconds are
				// not read and keep whatever newCalendar sets.
				GregorianCalendar cal = TimeAndDateUtils.newCalendar(tz,
						start.getInt("year"), start.getInt("month") - 1, start.getInt("day"), start.getInt("hour"));
				cal.set(Calendar.MINUTE, start.getInt("minute"));
				dst.date = cal.getTimeInMillis();
			}
		}
		dst.lastEditTime = tz.getISODate(objjs, "lastedited", 0L);

		JSONObjectFacade analData = objjs.getObject("analysis");
		if (analData != null) {
			dst.analysis.analystName = analData.getString("name");
			dst.analysis.costCents = analData.getInt("costcents", 0);
			dst.analysis.invoiceID = analData.getString("invoiceid");
			dst.analysis.assignedAt = tz.getISODate(analData, "assigned", 0L);
			dst.analysis.completedAt = tz.getISODate(analData, "completed", 0L);
			dst.analysis.vehicles = analData.getInt("vehicles", 0);
			dst.analysis.timeTakenSec = analData.getInt("timetaken", -1);
			// A false or missing donotassign leaves the analysis flag as it was.
			if (analData.getBoolean("donotassign", false)) dst.analysis.setDoNotAssign();
		}
		return dst;
	}


	public CountClassificationSystem parseClassFile(File classFile) throws Exception {
		return toClassSystem(toObject(classFile));
	}
	
    public CountClassificationSystem toClassSystem(JSONObjectFacade objjs) {
    	CountClassificationSystem clsys = new CountClassificationSystem();
		clsys.domain = objjs.getString("domain");
    	clsys.name = objjs.getString("name");
    	clsys.description = objjs.getString("description");
    	clsys.organization = objjs.getString("organization");
    	clsys.scale = objjs.getString("scale");
    	clsys.units = objjs.getString("units");
    	JSONArrayFacade categories = objjs.getArray("categories");
    	if (categories != null) {
    		for (int i=0; i<categories.size(); i++) {
    			JSONObjectFacade clistjs = categories.getObject(i);
    			// Each category supplies its name, numeric value and description in that argument
    			// order.
    			clsys.addCategory(
					clistjs.getString("name"),
					clistjs.getDouble("value"),
					clistjs.getString("description")
    				);
    		}
    	}
    	return clsys;
    }

    public VideoProjectData.VideoAnalysisButton parseButtonFile(File buttonFile) throws Exception {
    	return toButton(toObject(buttonFile));
    }
    
    public VideoProjectData.VideoAnalysisButton toButton(JSONObjectFacade objButton) {
		JSONObjectFacade click = objButton.getObject("click");
		int classCode = 0;
		if (click != null) {
			classCode = click.getInt("classcode", 0);
		}
		VideoProjectData.VideoAnalysisButton btn = null;
		// A positive click classcode picks a single-class button, e.g. classcode 4 with channelid
		// 2; zero, a negative code or no click object picks a channel button.
		if (classCode > 0) {
			VideoProjectData.SingleClassTouchButton tbtn = new VideoProjectData.SingleClassTouchButton();
			tbtn.classcode = classCode;
			tbtn.channelID = objButton.getInt("channelid", 0);
			btn = tbtn;
		}
		else {
			VideoProjectData.ChannelTouchButton cbtn = new VideoProjectData.ChannelTouchButton();
			JSONObjectFacade channeljs = objButton.getObject("channel");
			// The channel comes from the nested channel object when present; otherwise only its ID
			// is taken from channelid.
			if (!parseChannelData(channeljs, cbtn.channel)) {
				cbtn.channel.ID = objButton.getInt("channelid");
			}
			btn = cbtn;
		}

		// Common fields are set after the subtype is chosen: the ID, then the name and rectangle
		// through toRecData.
		btn.buttonID = objButton.getLong("id", 0L);
		toRecData(objButton, "name", btn);
    	if (click != null) {
    		btn.click_pausecode = click.getInt("pausecode");
    		btn.click_hotkey = click.getInt("hotkey");
    	}
		JSONObjectFacade arrow = objButton.getObject("arrow");
		if (arrow != null) {
			btn.arrow.screenDirectionDegrees = arrow.getInt("screendirection", 0);
		}
    	return btn;
    }
    
    private boolean parseChannelData(JSONObjectFacade channelrec, StationInfo.StationChannel data) {
    	if (channelrec == null) return false;
    	data.ID = channelrec.getInt("channel_id");
    	// Both from and to objects are read without a null check, so a channel record needs both.
    	parseChannelDirData(channelrec.getObject("from"), data.from);
    	parseChannelDirData(channelrec.getObject("to"), data.to);
    	return true;
    }
    private void parseChannelDirData(JSONObjectFacade dirdatajs, StationInfo.ChannelDirData data) {
    	data.Dir = dirdatajs.getInt("dir");
    	data.Lane = dirdatajs.getInt("lane");
    	// usage is optional: any exception while reading it is swallowed and Usage keeps its
    	// previous value.
    	try {
    		data.Usage = dirdatajs.getInt("usage");
    	}
    	catch(Exception e) {
    	}
    }


	public VideoProjectData.VideoAnalysisSignal parseSignalFile(File signalFile) throws Exception {
		return toSignal(toObject(signalFile));
	}
	
	public VideoProjectData.VideoAnalysisSignal toSignal(JSONObjectFacade objSignal) {
		VideoProjectData.VideoAnalysisSignal sig = new VideoProjectData.VideoAnalysisSignal();
		sig.id = objSignal.getString("id");
		toRecData(objSignal, "name", sig);
		return sig;
	}


	public VideoProjectData.VideoAnalysisScreenLabel parseScreenLabelFile(File labelFile) throws Exception {
		return toScreenLabel(toObject(labelFile));
	}
	public VideoProjectData.VideoAnalysisScreenLabel toScreenLabel(JSONObjectFacade objLabel) {
		VideoProjectData.VideoAnalysisScreenLabel label = new VideoProjectData.VideoAnalysisScreenLabel();
		// Screen labels read their text from label, while buttons and signals read it from name.
		toRecData(objLabel, "label", label);
		return label;
	}

	private void toRecData(JSONObjectFacade objLabel, String labelField, VideoProjectData.VideoAnalysisRectangularData rdata) {
		// Shared by buttons, signals and screen labels: label text from the given key plus a pixel
		// rectangle and a colour.
		rdata.label = objLabel.getString(labelField);
		rdata.topPx = objLabel.getInt("top");
		rdata.leftPx = objLabel.getInt("left");
		rdata.widthPx = objLabel.getInt("width");
		rdata.heightPx = objLabel.getInt("height");
		rdata.color = objLabel.getString("color");
	}

	public DynamicForm toDynamicForm(File src) throws Exception {
		return toDynamicForm(toObject(src));
	}
	public DynamicForm toDynamicForm(JSONObjectFacade srcformjs) {
		DynamicForm form = new DynamicForm();
		// On failure the form keeps the ID it had after construction.
		try {
			form.setFormID(srcformjs.getLong("formid"));  //may be missing or invalid
		}
		catch(Exception e) {
		}
		form.title = srcformjs.getString("title");
		form.projectID = srcformjs.getLong("projectid");
		// A missing lastupdate gives 0.
		form.lastUpdate = tz.getISODate( srcformjs,"lastupdate", 0L);

		JSONObjectFacade srcfieldsjs = srcformjs.getObject("fields");
		JSONObjectFacade rec;

		// Fields are keyed "1", "2" and so on, and are read in that order until the first missing
		// key, so a gap hides every later field; at most 999 are read.
		for (int i=1; i<1000; i++) {
			rec = srcfieldsjs.getObject(Integer.toString(i));
			if (rec == null) break; //found end of fields definitions

			addDynamicFormField(rec, form);
		}

		JSONObjectFacade groups = srcformjs.getObject("fieldgroups");
		if (groups != null) {
			// Groups use keys "1" to "19"; unlike fields, missing keys are skipped, so gaps are
			// allowed, and groups get IDs in the order read.
			for (int i=1; i<20; i++) {
				rec = groups.getObject(Integer.toString(i));
				if (rec == null) continue;
				form.addFieldGroup(rec.getString("label"));
			}
		}

		return form;
	}

	public void addDynamicFormField(JSONObjectFacade srcfieldjs, DynamicForm form) {
		// A repeated name returns the existing field, whose label stays while its type, flags,
		// order and units are overwritten and its options appended.
		DynamicFormField fld = form.addField(srcfieldjs.getString("name", null), srcfieldjs.getString("label"));
		fld.type = DynamicFormFieldType.fromString(srcfieldjs.getString("type"));
		fld.notNull = srcfieldjs.getBoolean("required", false);
		// A default order of -1 sorts fields without an order ahead of those numbered 0 and up.
		fld.order = srcfieldjs.getInt("order", -1);
		fld.units = srcfieldjs.getString("units");

		JSONArrayFacade frmopts = srcfieldjs.getArray("options");
		if (frmopts == null) return;
		for (int j=0; j<frmopts.size(); j++) {
			JSONObjectFacade rec = frmopts.getObject(j);
			// Option values stay strings here, unlike the Integer values addCompass uses.
			fld.addOption(rec.getString("label"), rec.getString("value"));
		}
	}

}
