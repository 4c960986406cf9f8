/*
 * Serves the emoticon list request without contacting the server. It builds the parameter map,
 * marks the result successful and parses a fixed JSON list with Gson. The parsed EmoticonModel
 * then goes to the complete listener. Only MODULE_EMOTICON_LIST makes run() do any work.
 */
package jp.elbeza.ccnmsg.service.emoticon;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.ccnmsg.service.CmsgThread;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;

public class EmoticonThread extends CmsgThread {

    public static final String MODULE_EMOTICON_LIST = "/rpc/kakao/minihome/listemoticon";

    /**
     * Keys read from the thread's parameter map and copied into the request map.
     */
    public static final String PARAM_PAGE = "page";
    public static final String PARAM_LIMITNUM = "limitnum";
    public static final String PARAM_RESOLUTION = "resolution";
    
	public static final String PARAM_URL = "url";
	public static final String PARAM_MD5SUM= "md5sum";
	public static final String PARAM_EMONO = "emono";
	public static final String PARAM_POSEID = "poseid";
    
	public EmoticonThread(String moduleName)
	{
		super();
		this.moduleName = moduleName;
	}
	
	@Override
	public void run()
	{
        if (MODULE_EMOTICON_LIST.equals(this.moduleName)) {
        	listemoticon();
        } 
	}
	
    /*================
     * 
     * 엠티콘 리스트 가져옴..
     * 
     ================*/
     private void listemoticon()
     {
         // The URL is built, but the return value is not kept.
         super.getUrl();
         
         Map<String, Object> parameter = new HashMap<String, Object>();
         parameter.put(CmsgThread.COMMON_PARAM_MODULENAME, this.moduleName);
         // page, limitnum and resolution come from the caller's parameter map.
         parameter.put(PARAM_PAGE, this.parameter.get(PARAM_PAGE));
         parameter.put(PARAM_LIMITNUM, this.parameter.get(PARAM_LIMITNUM));
         parameter.put(PARAM_RESOLUTION, this.parameter.get(PARAM_RESOLUTION));
         
         
         CocoResultModel result = new CocoResultModel();

          // The return value is not used, because nothing is sent.
          super.makeParameters(parameter);
     
         // no server request: the list below is fixed data
         result.setSuccess(true);
         
         Gson gson = new Gson();
         EmoticonModel emotiItems = null;
         
         if (result.isSuccess()) {
         	try {
             	// The fixed list declares total 20 and page 0 and holds twenty items, so the
             	// counts agree. A parse failure would leave emotiItems null.
             	emotiItems = gson.fromJson("{ \"total\":20, \"page\" : 0, \"items\":[{\"emoticon_key\":\"100001\"},{\"emoticon_key\":\"100003\"},{\"emoticon_key\":\"100007\"},{\"emoticon_key\":\"100013\"},{\"emoticon_key\":\"100019\"}, {\"emoticon_key\":\"100020\"},{\"emoticon_key\":\"100023\"},{\"emoticon_key\":\"100025\"},{\"emoticon_key\":\"100029\"},{\"emoticon_key\":\"100030\"}, {\"emoticon_key\":\"100031\"},{\"emoticon_key\":\"100032\"},{\"emoticon_key\":\"100033\"},{\"emoticon_key\":\"100034\"},{\"emoticon_key\":\"100035\"}, {\"emoticon_key\":\"100036\"},{\"emoticon_key\":\"100037\"},{\"emoticon_key\":\"100038\"},{\"emoticon_key\":\"100039\"},{\"emoticon_key\":\"100040\"}] }",
             			EmoticonModel.class);
         	} catch (Exception e) {
         		emotiItems = null;
         	}
         }
         
         if (completeListener != null) {
        	 // With the success flag set, onCompleteAction passes straight through to onComplete.
        	 completeListener.onCompleteAction(result, emotiItems);
         }
     }
    
}
