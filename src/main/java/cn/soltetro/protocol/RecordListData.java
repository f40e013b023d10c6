/*
 * Play list of recording items with type fixed to 4. It is built either from a list of
 * RecordItemBean with a start index, or from a single item by createListData. getCurRecordItemBean
 * returns the item at playIndex cast to RecordItemBean, and equals compares only the current play
 * items of two lists.
 */
package cn.soltetro.protocol;

import InternetRadio.all.bean.RecordItemBean;

import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

public class RecordListData extends BaseListData {

	private static final long serialVersionUID = 1L;

	public RecordItemBean getCurRecordItemBean() {
        RecordItemBean ret = null;
        // An index at or past the end, such as 0 on an empty list, returns a new empty bean
        // instead of reading mList.
        if (this.playIndex < this.mList.size()) {
            ret = (RecordItemBean) this.getCurPlayData();
        } else {
            ret = new RecordItemBean();
        }
        return ret;
    }

    public RecordListData() {
        this.type = 4;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o instanceof RecordListData) {
            RecordListData o_ = (RecordListData) o;
            ret = this.getCurPlayData().equals(o_.getCurPlayData());
        }
        LogUtils.DebugLog(this.getClass().getName() + ".equals() " + ret);
        return ret;
    }

    /**
     * Copies the references into this list's own mList. playIndex is set to index.
     */
    public RecordListData(ArrayList<RecordItemBean> list, int index) {
        this.type = 4;
        this.playIndex = index;
        for (int i = 0; i < list.size(); ++i) {
            this.mList.add(list.get(i));
        }
    }
    public static RecordListData createListData(GeneralBaseData data) {
        // data must be a RecordItemBean, since getCurRecordItemBean casts it; its fileName is then
        // copied into both name and url.
        RecordListData ret = new RecordListData();
        ret.mList.add(data);
        GeneralBaseData d = ret.getCurRecordItemBean();
        d.name = ret.getCurRecordItemBean().fileName;
        d.url = ret.getCurRecordItemBean().fileName;
        return ret;
    }
}
