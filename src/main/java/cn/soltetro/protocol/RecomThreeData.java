/*
 * Builds one row of up to three Content items from a shared JSON array, starting at lineIndex. The
 * row's type comes from the first item's first background action: TypeAlbum by default, TypeDj for
 * action code 4 and TypeRadio for 9. RecommendTripleData calls parse once per row, with lineIndex
 * stepping by three.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecomThreeData extends RecomBaseData {

	private static final long serialVersionUID = 1L;

	public ArrayList<Content> contentList = new ArrayList<Content>();

    public void parse(JSONArray jsonArray, int lineIndex) {
        if(jsonArray != null) {
            try {
                this.type = TypeAlbum;
                int length = jsonArray.length();
                int count = 3;
                for(int i=0; i<count; i++) {
                    // Example: with 7 elements and lineIndex 6, only j = 6 is below length, so the
                    // row holds one item.
                    int j = lineIndex + i;
                    if(j < length) {
                        Content content = new Content();
                        // The Content is added before jsonArray.get runs, so if get throws, an
                        // unparsed Content stays in the list and the type check after the loop is
                        // skipped, leaving TypeAlbum.
                        contentList.add(content);
                        content.parse((JSONObject) jsonArray.get(j));
                    }
                }
                if(contentList.size() > 0) {
                    ContentBackground background = contentList.get(0).background;
                    if(background.actionList.size() > 0) {
                        Action action = background.actionList.get(0);
                        if(action._do == 4) {
                            this.type = TypeDj;
                        }
                        if(action._do == 9) {
                            this.type = TypeRadio;
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtils.PST(e);
            }
        }
        printMe();
    }

    private void printMe() {
        LogUtils.DebugLog("printMe " + this.getClass().getName());
        LogUtils.DebugLog("printMe contentList.size(): " + contentList.size());
    }
}
