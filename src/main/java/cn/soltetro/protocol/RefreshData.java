/*
 * Holds one record entry read from JSON: type, parent id, record id, name, play URL and file size,
 * all as strings, plus a download flag. parse overwrites every field and always resets
 * isHaveDownLoad to false. equals treats two entries as the same record when record_type,
 * parent_id and record_id all match, ignoring name, URL, size and the flag.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class RefreshData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String record_type = "";

    public String parent_id = "";

    public String record_id = "";

    public String record_name = "";

    public String record_playurl = "";

    public String file_size = "";

    public boolean isHaveDownLoad = false;


    public void parse(JSONObject jobj) {
        if(jobj != null) {
            this.record_type = JsonUtils.getString(jobj, "record_type");
            this.parent_id = JsonUtils.getString(jobj, "parent_id");
            this.record_id = JsonUtils.getString(jobj, "record_id");
            this.record_name = JsonUtils.getString(jobj, "record_name");
            this.record_playurl = JsonUtils.getString(jobj, "record_playurl");
            this.file_size = JsonUtils.getString(jobj, "file_size");
            // The flag never comes from the JSON; a fresh parse always starts as not downloaded.
            this.isHaveDownLoad = false;
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o instanceof RefreshData) {
            RefreshData o_ = (RefreshData) o;
            ret = this.record_type.equals(o_.record_type)
                    && this.parent_id.equals(o_.parent_id)
                    && this.record_id.equals(o_.record_id);
        }
        return ret;
    }
}
