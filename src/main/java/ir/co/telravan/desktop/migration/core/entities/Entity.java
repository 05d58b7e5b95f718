/*
 * Base class for each migrated item. It carries identifiers, extractor and uploader version
 * numbers, extraction and upload times, an upload URL, an edit URL and a changed flag. Subclasses
 * call super.toMap and super.fromMap, then add their own keys to the same flat map. Times are
 * stored as epoch milliseconds, with 0 for unset. The static toCalendar and toDate turn the stored
 * forms back into calendars from PersianDate.getIranCalendar or into PersianDates. initExtraction
 * stamps an item when it is pulled from its source.
 */
package ir.co.telravan.desktop.migration.core.entities;

import java.rmi.server.UID;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import ir.co.telravan.desktop.migration.core.util.date.PersianDate;

public abstract class Entity {

    protected static final String KEY_INTERNAL_ID = "internalId";
    protected static final String KEY_EXTRACTION_ID = "extractionId";
    protected static final String KEY_ATOM_ID = "atomId";
    protected static final String KEY_EXTRACTOR_VERSION = "extractorVersion";
    protected static final String KEY_UPLOADER_VERSION = "uploaderVersion";
    protected static final String KEY_PARSER_VERSION = "parserVersion";
    protected static final String KEY_EXTRACTION_DATE = "extractionDate";
    protected static final String KEY_UPLOAD_DATE = "uploadDate";
    protected static final String KEY_IS_CHANGED_SINCE_LAST_UPLOAD = "isChangedSinceLastUpload";
    protected static final String KEY_UPLOAD_URL = "uploadUrl";
    protected static final String KEY_ATOM_EDIT_URL = "atomEditUrl";

    /**
     * Identifiers and URLs default to empty strings and version numbers to -1.
     */
    protected String internalId = "";
    protected String extractionId = "";
    protected String atomId = "";
    protected int extractorVersion = -1;
    protected int uploaderVersion = -1;
    protected int parserVersion = -1;
    protected Calendar extractionDate = null;
    protected Calendar uploadDate = null;
    protected String uploadUrl = "";
    protected boolean changedSinceLastUpload = false;
    protected String atomEditUrl = "";

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_INTERNAL_ID, getInternalId());
        map.put(KEY_EXTRACTION_ID, getExtractionId());
        map.put(KEY_ATOM_ID, getAtomId());
        map.put(KEY_EXTRACTOR_VERSION, getExtractorVersion());
        map.put(KEY_UPLOADER_VERSION, getUploaderVersion());
        // A missing date is written as 0, which toCalendar reads back as null.
        map.put(KEY_EXTRACTION_DATE, getExtractionDate() == null ? 0 : getExtractionDate().getTimeInMillis());
        map.put(KEY_UPLOAD_DATE, getUploadDate() == null ? 0 : getUploadDate().getTimeInMillis());
        map.put(KEY_IS_CHANGED_SINCE_LAST_UPLOAD, isChangedSinceLastUpload());
        map.put(KEY_UPLOAD_URL, getUploadUrl());
        map.put(KEY_ATOM_EDIT_URL, getAtomEditUrl());
        return map;
    }

    /**
     * Records the source id, extractor version and current time. A new UID is assigned only when
     * the internal id is null or empty, so re-extracting an item keeps its internal id and lookups
     * by that id still find it.
     */
    public void initExtraction(String serviceId, int extractorVersion) {
        this.extractionId = serviceId;
        this.extractorVersion = extractorVersion;
        this.extractionDate = PersianDate.getIranCalendar();
        if (internalId == null || internalId.equals("")) {
            this.internalId = new UID().toString();
        }
    }

    @SuppressWarnings("unchecked")
    public void fromMap(Map<String, Object> map) {
        setInternalId((String) map.get(KEY_INTERNAL_ID));
        setExtractionId((String) map.get(KEY_EXTRACTION_ID));
        setAtomId((String) map.get(KEY_ATOM_ID));
        // Version numbers are unboxed with an int cast, so they must be stored as Integers; maps
        // built by toMap satisfy this through autoboxing.
        setExtractorVersion((int) map.get(KEY_EXTRACTOR_VERSION));
        setUploaderVersion((int) map.get(KEY_UPLOADER_VERSION));
        // Dates go through toCalendar, which accepts the Long millis written by toMap as well as
        // Integer, String or Calendar values.
        setExtractionDate(map.get(KEY_EXTRACTION_DATE));
        setUploadDate(map.get(KEY_UPLOAD_DATE));
        setChangedSinceLastUpload((boolean) map.get(KEY_IS_CHANGED_SINCE_LAST_UPLOAD));
        setUploadUrl((String) map.get(KEY_UPLOAD_URL));
        setAtomEditUrl((String) map.get(KEY_ATOM_EDIT_URL));
    }

    /**
     * Private overload for the raw map value; it converts first and then calls the Calendar
     * setter.
     */
    private void setUploadDate(Object uploadDate) {
        setUploadDate(toCalendar(uploadDate));
    }

    public String getInternalId() {
        return internalId;
    }

    public void setInternalId(String internalId) {
        this.internalId = internalId;
    }

    public String getExtractionId() {
        return extractionId;
    }

    public void setExtractionId(String serviceId) {
        this.extractionId = serviceId;
    }

    public String getAtomId() {
        return atomId;
    }

    public void setAtomId(String atomId) {
        this.atomId = atomId;
    }

    public int getExtractorVersion() {
        return extractorVersion;
    }

    public void setExtractorVersion(int extractorVersion) {
        this.extractorVersion = extractorVersion;
    }

    public int getUploaderVersion() {
        return uploaderVersion;
    }

    public void setUploaderVersion(int uploaderVersion) {
        this.uploaderVersion = uploaderVersion;
    }

    public int getParserVersion() {
        return parserVersion;
    }

    public void setParserVersion(int parserVersion) {
        this.parserVersion = parserVersion;
    }

    public Calendar getExtractionDate() {
        return extractionDate;
    }

    public void setExtractionDate(Calendar extractionDate) {
        this.extractionDate = extractionDate;
    }

    public void setExtractionDate(Object extractionDate) {
        setExtractionDate(toCalendar(extractionDate));
    }

    /**
     * Converts a stored date value. A Calendar is returned as is and null gives null. Strings,
     * Longs and Integers are read as epoch millis, with an empty string treated as "0", and 0 and
     * -1 both mean no date. Any other type leaves millis at 0 and so also gives null. A
     * non-numeric string throws NumberFormatException. For example, Integer 5000 yields a calendar
     * set 5000 ms after the epoch.
     */
    public static Calendar toCalendar(Object value) {
        if (value instanceof Calendar) {
            return (Calendar) value;
        }

        long millis = 0L;
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            String d = (String) value;
            if (d.equals("")) {
                d = "0";
            }
            millis = Long.parseLong(d);
        }
        if (value instanceof Long) {
            millis = (Long) value;
        }
        if (value instanceof Integer) {
            millis = (Integer) value;
        }
        if (millis == 0L || millis == -1L) {
            return null;
        } else {
            Calendar calendar = PersianDate.getIranCalendar();
            calendar.setTimeInMillis(millis);
            return calendar;
        }
    }

    /**
     * A map is passed to the PersianDate map constructor; anything else goes through toCalendar
     * first, and a null calendar gives null.
     */
    public static PersianDate toDate(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Map) {
            return new PersianDate((Map<String, Object>) value);
        }
        Calendar calendar = toCalendar(value);
        if (calendar == null) {
            return null;
        }
        return new PersianDate(calendar);
    }

    public Calendar getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(Calendar uploadDate) {
        this.uploadDate = uploadDate;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    /**
     * Null is stored as an empty string, so getUploadUrl returns non-null after this setter.
     */
    public void setUploadUrl(String uploadUrl) {
        if (uploadUrl == null) {
            uploadUrl = "";
        }
        this.uploadUrl = uploadUrl;
    }

    /**
     * Parses epoch millis from text: an empty string counts as 0, and 0 or -1 clear the date.
     * Non-numeric text throws NumberFormatException.
     */
    public void setUploadDate(String uploadDate) {
        if (uploadDate != null && uploadDate.equals("")) {
            uploadDate = "0";
        }
        long millis = Long.parseLong(uploadDate);
        if (millis == 0L || millis == -1L) {
            this.uploadDate = null;
        } else {
            this.uploadDate = PersianDate.getIranCalendar();
            this.uploadDate.setTimeInMillis(millis);
        }
    }

    public boolean isChangedSinceLastUpload() {
        return changedSinceLastUpload;
    }

    public void setChangedSinceLastUpload(boolean changedSinceLastUpload) {
        this.changedSinceLastUpload = changedSinceLastUpload;
    }

    public String getAtomEditUrl() {
        return atomEditUrl;
    }

    public void setAtomEditUrl(String atomEditUrl) {
        this.atomEditUrl = atomEditUrl;
    }
}
