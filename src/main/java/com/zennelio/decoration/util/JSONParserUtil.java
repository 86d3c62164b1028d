/*
 * Turns JSON response text into the app's model objects, one static method per response shape.
 * Each method builds a JSONObject from the text and copies the envelope keys status, message and
 * data with optString, so missing keys become empty strings. When status equals "success", most
 * methods also walk the top-level "array" and append one child model, or one string, per element
 * in server order. The methods share no state and need no call order. JSONException from parsing
 * is caught and printed; some methods then mark status "error", others leave the model's status
 * untouched.
 */
package com.zennelio.decoration.util;

import com.zennelio.decoration.db.MessageVO;
import com.zennelio.decoration.model.AddScheduleModel;
import com.zennelio.decoration.model.BaseModel;
import com.zennelio.decoration.model.CheckPhotoModel;
import com.zennelio.decoration.model.CommentModel;
import com.zennelio.decoration.model.CommonProblemModel;
import com.zennelio.decoration.model.CustomerEvaluationModel;
import com.zennelio.decoration.model.EvaluationGroupModel;
import com.zennelio.decoration.model.HomeModel;
import com.zennelio.decoration.model.MyEvalutionModel;
import com.zennelio.decoration.model.NodesModel;
import com.zennelio.decoration.model.PersonCenterModel;
import com.zennelio.decoration.model.ProjectModel;
import com.zennelio.decoration.model.RealPhotoModel;
import com.zennelio.decoration.model.ReleaseModel;
import com.zennelio.decoration.model.ReplaysListModel;
import com.zennelio.decoration.model.StandardPictureModel;
import com.zennelio.decoration.model.UserInfoModel;
import com.zennelio.decoration.model.VersionUpdateModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, only static methods, so calls need no instance and cannot affect one another;
 * every call creates and returns a fresh result object.
 */
public class JSONParserUtil {


    /*********************** 个人信息 **********************/

    public static UserInfoModel getUserInfo(String jsonStr) throws JSONException {
        // Copies the three envelope keys without branching on status; data is stored as its string
        // form, so a nested object arrives as JSON text that the caller must parse again if it
        // needs the inner fields.
        UserInfoModel userInfoModel = new UserInfoModel();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            userInfoModel.setStatus(jsonObj.optString("status"));
            userInfoModel.setMessage(jsonObj.optString("message"));
            userInfoModel.setData(jsonObj.optString("data"));
        } catch (JSONException e) {
            e.printStackTrace();
            userInfoModel.setStatus("error");
        }
        return userInfoModel;
    }


    /*********************************** 首页 ****************************************************/

    public static HomeModel getHomeModelInfo(String jsonStr) throws JSONException {

        // On success the top-level array holds plain strings that go, in order, into the picture
        // list, while data is stored through setTodayWorksNum rather than setData.
        HomeModel model = new HomeModel();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if ("success".equals(jsonObj.optString("status"))) {
                // On a success response, array must be present as a JSON array, since its length
                // is read straight away.
                JSONArray jsonArray = jsonObj.optJSONArray("array");
                for (int i = 0; i < jsonArray.length(); i++) {
                    model.getHomePicList().add(jsonArray.optString(i));
                }
                model.setStatus(jsonObj.optString("status"));
                model.setMessage(jsonObj.optString("message"));
                model.setTodayWorksNum(jsonObj.optString("data"));
            } else {
                model.setStatus(jsonObj.optString("status"));
                model.setMessage(jsonObj.optString("message"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            model.setStatus("error");
        }
        return model;
    }


    /**************************************************************** 我的项目 ********************************************************************/


    public static ProjectModel getProjectModelInfo(String jsonStr) throws JSONException {
        // Each array element becomes one ProjectDetailModel, and the server keys are renamed on
        // the way in: for example starttime goes to setmStartDate, progress to setmProcess and
        // photo to setmPicture.
        ProjectModel model = new ProjectModel();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if ("success".equals(jsonObj.optString("status"))) {
                JSONArray jsonArray = jsonObj.optJSONArray("array");
                for (int i = 0; i < jsonArray.length(); i++) {
                    ProjectModel.ProjectDetailModel childModel = new ProjectModel.ProjectDetailModel();
                    // Elements are cast to JSONObject, so on success the array must hold objects
                    // only.
                    JSONObject jsonList = (JSONObject) jsonArray.opt(i);
                    childModel.setId(jsonList.optString("id"));
                    childModel.setmName(jsonList.optString("name"));
                    childModel.setmAddress(jsonList.optString("address"));
                    childModel.setmState(jsonList.optString("state"));
                    childModel.setmStartDate(jsonList.optString("starttime"));
                    childModel.setmProcess(jsonList.optString("progress"));
                    childModel.setmPicture(jsonList.optString("photo"));
                    model.getmList().add(childModel);
                }
                model.setStatus(jsonObj.optString("status"));
                model.setMessage(jsonObj.optString("message"));
                model.setData(jsonObj.optString("data"));
            } else {
                model.setStatus(jsonObj.optString("status"));
                model.setMessage(jsonObj.optString("message"));
                model.setData(jsonObj.optString("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return model;

    }

    /********************************************************************** 工程节点 *********************************************************/

    public static NodesModel getNodesModelInfo(String jsonStr) throws JSONException {
        // Follows the same success and array pattern as the project parser; for each node it
        // copies id, name, state, code, delay, needpay and ispay as strings, leaving any numeric
        // or flag meaning to the caller.
        NodesModel model = new NodesModel();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if ("success".equals(jsonObj.optString("status"))) {
                JSONArray jsonArray = jsonObj.optJSONArray("array");
                for (int i = 0; i < jsonArray.length(); i++) {
                    NodesModel.NodesChildModel childModel = new NodesModel.NodesChildModel();
                    JSONObject jsonList = (JSONObject) jsonArray.opt(i);
                    childModel.setId(jsonList.optString("id"));
                    childModel.setName(jsonList.optString("name"));
                    childModel.setState(jsonList.optString("state"));
                    childModel.setCode(jsonList.optString("code"));
                    childModel.setDelay(jsonList.optString("delay"));
                    childModel.setNeedPay(jsonList.optString("needpay"));
                    childModel.setIsPay(jsonList.optString("ispay"));
                    model.getmList().add(childModel);
                }
                model.setStatus(jsonObj.optString("status"));
                model.setMessage(jsonObj.optString("message"));
                model.setData(jsonObj.optString("data"));

            } else {
                // Failure responses still copy data, so any explanation the server puts there
                // reaches the caller alongside message.
                model.setStatus(jsonObj.optString("status"));
                model.setMessage(jsonObj.optString("message"));
                model.setData(jsonObj.optString("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return model;
    }

    /************************************************************ 实地照片 **********************************************************/
    public static RealPhotoModel getRealPhotoModelInfo(String jsonStr) throws JSONException {
        // Each photo element yields id, photo, address, note and uploadtime, all as strings,
        // appended in server order.
        RealPhotoModel model = new RealPhotoModel();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if ("success".equals(jsonObj.optString("status"))) {
                JSONArray jsonArray = jsonObj.optJSONArray("array");
                for (int i = 0; i < jsonArray.length(); i++) {
                    RealPhotoModel.RealPhotoDetailModel detailModel = new RealPhotoModel.RealPhotoDetailModel();
                    JSONObject jsonList = (JSONObject) jsonArray.opt(i);
                    detailModel.setId(jsonList.optString("id"));
                    detailModel.setPhoto(jsonList.optString("photo"));
                    detailModel.setAddress(jsonList.optString("address"));
                    detailModel.setNote(jsonList.optString("note"));
                    detailModel.setUploadtime(jsonList.optString("uploadtime"));
                    model.getmList().add(detailModel);
                }
                model.setStatus(jsonObj.optString("status"));
                model.setMessage(jsonObj.optString("message"));
                model.setData(jsonObj.optString("data"));

            } else {
                // A NullError message and any other failure message are copied in exactly the same
                // way, so callers that need to tell them apart must compare message themselves.
                if ("NullError".equals(jsonObj.optString("message"))) {
                    model.setStatus(jsonObj.optString("status"));
                    model.setMessage(jsonObj.optString("message"));
                    model.setData(jsonObj.optString("data"));
                } else {
                    model.setStatus(jsonObj.optString("status"));
                    model.setMessage(jsonObj.optString("message"));
                    model.setData(jsonObj.optString("data"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike the project and node parsers, a parse failure here sets status "error".
            model.setStatus("error");
        }
        return model;
    }


    /************************************************************ 验收照片 **************************************************************/

    public static CheckPhotoModel getCheckPhotoModelInfo(String jsonStr) throws JSONException {
        // The server key uploadtime is stored through setAddTime here, while the real-photo parser
        // stores the same key through setUploadtime.
        CheckPhotoModel model = new CheckPhotoModel();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if ("success".equals(jsonObj.optString("status"))) {
                JSONArray jsonArray = jsonObj.optJSONArray("array");
                for (int i = 0; i < jsonArray.length(); i++) {
                    CheckPhotoModel.CheckPhotoDetailModel detailModel = new CheckPhotoModel.CheckPhotoDetailModel();
                    JSONObject jsonList = (JSONObject) jsonArray.opt(i);
                    detailModel.setId(jsonList.optString("id"));
                    detailModel.setPhoto(jsonList.optString("photo"));
                    // The key read is uploadtime even though the setter is named for an add time.
                    detailModel.setAddTime(jsonList.optString("uploadtime"));
                    detailModel.setNote(jsonList.optString("note"));
                    detailModel.setAddress(jsonList.optString("address"));
                    model.getmList().add(detailModel);
                }
                model.setStatus(jsonObj.optString("status"));
                model.setMessage(jsonObj.optString("message"));
                model.setData(jsonObj.optString("data"));
            } else {
                model.setStatus(jsonObj.optString("status"));
                model.setMessage(jsonObj.optString("message"));
                model.setData(jsonObj.optString("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            model.setStatus("error");
        }
        return model;
    }

    /**
     * Reads only the envelope and does not branch on status, so success and failure come back in
     * the same shape and the caller decides by reading status.
     */
    public static BaseModel getUploadDataFeedBackInfo(String jsonStr) throws JSONException {
        BaseModel model = new BaseModel();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            model.setStatus(jsonObj.optString("status"));
            model.setMessage(jsonObj.optString("message"));
            model.setData(jsonObj.optString("data"));
        } catch (JSONException e) {
            e.printStackTrace();
            model.setStatus("error");
        }
        return model;
    }

    /**
     * Performs the same envelope copy as getUploadDataFeedBackInfo but declares no checked
     * exception, so it can be called without a surrounding try block.
     */
    public static BaseModel getBaseModel(String jsonStr) {
        BaseModel model = new BaseModel();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            model.setStatus(jsonObj.optString("status"));
            model.setMessage(jsonObj.optString("message"));
            model.setData(jsonObj.optString("data"));
        } catch (JSONException e) {
            e.printStackTrace();
            model.setStatus("error");
        }
        return model;
    }

    /************************************************************ 客户评价 **************************************************************/

    public static CustomerEvaluationModel getCustomerEvaluationModelInfo(String jsonStr) throws JSONException {
        // Combines per-evaluation children from array with project details read from inside the
        // data object.
        CustomerEvaluationModel model = new CustomerEvaluationModel();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if ("success".equals(jsonObj.optString("status"))) {
                JSONArray jsonArray = jsonObj.optJSONArray("array");
                for (int i = 0; i < jsonArray.length(); i++) {
                    CustomerEvaluationModel.CustomerEvaluationChildModel childModel = new CustomerEvaluationModel.CustomerEvaluationChildModel();
                    JSONObject jsonList = (JSONObject) jsonArray.opt(i);
                    childModel.setId(jsonList.optString("id"));
                    childModel.setAttitude(jsonList.optString("attitude"));
                    childModel.setSatisfaction(jsonList.optString("satisfaction"));
                    childModel.setComment(jsonList.optString("comment"));
                    childModel.setAddtime(jsonList.optString("addtime"));
                    model.getmList().add(childModel);
                }
                // data must be a JSON object here; getJSONObject throws if it is missing or a
                // plain string. Because the children are appended first, the caught failure then
                // leaves a model with a filled list but no status or message.
                JSONObject jsonData =jsonObj.getJSONObject("data");
                model.setAddress(jsonData.optString("address"));
                model.setPhone(jsonData.optString("phone"));
                model.setStarttime(jsonData.optString("starttime"));
                // The nowstatus key is stored through setNumber.
                model.setNumber(jsonData.optString("nowstatus"));
                model.setStatus(jsonObj.optString("status"));
                // On success, message comes from inside data rather than from the top level, and
                // setData is not called on this path.
                model.setMessage(jsonData.optString("message"));

            } else {
                model.setStatus(jsonObj.optString("status"));
                model.setMessage(jsonObj.optString("message"));
                model.setData(jsonObj.optString("data"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    /************************************************************ 我的通告 **************************************************************/


    public static ReleaseModel getCommentListInfo(String content) {
        // Builds a two-level tree in which each array element becomes a group holding its photo
        // strings and its reply children. For example, two posts with 3 and 0 photos and one reply
        // each give two groups with image lists of sizes 3 and 0 and one child apiece.
        ReleaseModel model = new ReleaseModel();
        try {
            JSONObject jsonObj = new JSONObject(content);
            if ("success".equals(jsonObj.optString("status"))) {
                JSONArray jsonArray = jsonObj.optJSONArray("array");
                for (int i = 0; i < jsonArray.length(); i++) {
                    ReleaseModel.ReleaseGroupModel groupModel = new ReleaseModel.ReleaseGroupModel();
                    JSONObject jsonGroupList = (JSONObject) jsonArray.opt(i);
                    groupModel.setId(jsonGroupList.optString("id"));
                    groupModel.setmImageUrl(jsonGroupList.optString("img"));
                    groupModel.setmReleaseName(jsonGroupList.optString("name"));
                    groupModel.setmReleaseDesc(jsonGroupList.optString("comment"));
                    groupModel.setmReleaseTime(jsonGroupList.optString("time"));
                    // Every element must carry photos and replys as arrays, since both lengths are
                    // read directly.
                    JSONArray jsonPicArray = jsonGroupList.optJSONArray("photos");
                    for (int j = 0; j < jsonPicArray.length(); j++) {
                        groupModel.getmImageList().add(jsonPicArray.optString(j));
                    }
                    JSONArray jsonReplaysArray = jsonGroupList.optJSONArray("replys");
                    for (int k = 0; k < jsonReplaysArray.length(); k++) {
                        ReleaseModel.ReleaseChildModel childModel = new ReleaseModel.ReleaseChildModel();
                        JSONObject jsonChildList = (JSONObject) jsonReplaysArray.opt(k);
                        childModel.setmName(jsonChildList.optString("name"));
                        // The reply key holds the reply text and goes into setmDescption; each
                        // reply also keeps its own id, img and time.
                        childModel.setmDescption(jsonChildList.optString("reply"));
                        childModel.setId(jsonChildList.optString("id"));
                        childModel.setImg(jsonChildList.optString("img"));
                        childModel.setTime(jsonChildList.optString("time"));
                        groupModel.getmChildList().add(childModel);
                    }
                    // The group is added only after its images and replies are filled, so every
                    // group in the list is complete.
                    model.getmList().add(groupModel);
                }
                model.setData(jsonObj.optString("data"));
                model.setMessage(jsonObj.optString("message"));
                model.setStatus(jsonObj.optString("status"));
            } else {
                model.setData(jsonObj.optString("data"));
                model.setMessage(jsonObj.optString("message"));
                model.setStatus(jsonObj.optString("status"));
            }
        } catch (JSONException e) {
            // A parse failure leaves status, message and data unset, because they are only
            // assigned after successful parsing.
            e.printStackTrace();
        }


        return model;
    }


    //获得个人信息
    public static PersonCenterModel GetBasicInformation(String jsonStr) throws JSONException {
        // On success the nested data is read by taking its string form and parsing it again. Data
        // may therefore arrive either as an object or as a string containing JSON text, and both
        // yield the same profile fields.
        PersonCenterModel personCenterModel = new PersonCenterModel();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            if ("success".equals(jsonObj.optString("status"))) {

                personCenterModel.setStatus(jsonObj.optString("status"));
                personCenterModel.setMessage(jsonObj.optString("message"));
                String dataText = jsonObj.optString("data");
                // If data is not JSON object text, for example empty because the key is absent,
                // this constructor throws. The catch below then overwrites the success status
                // already set with "error".
                JSONObject jsonList = new JSONObject(dataText);
                personCenterModel.setUserName(jsonList.optString("userName"));
                personCenterModel.setTrueName(jsonList.optString("trueName"));
                personCenterModel.setNickName(jsonList.optString("nickName"));
                personCenterModel.setPhoto(jsonList.optString("photo"));
                personCenterModel.setSex(jsonList.optString("sex"));
                personCenterModel.setSign(jsonList.optString("sign"));
                personCenterModel.setAddress(jsonList.optString("address"));


            } else {
                // On failure, the server's data, message and status are copied unchanged, and no
                // profile fields are set.
                personCenterModel.setData(jsonObj.optString("data"));
                personCenterModel.setMessage(jsonObj.optString("message"));
                personCenterModel.setStatus(jsonObj.optString("status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            personCenterModel.setStatus("error");
            // On a parse failure, data carries a fixed parse-error text next to status "error".
            personCenterModel.setData("解析错误");

        }
        return personCenterModel;
    }

    //修改个人信息
    public static UserInfoModel GetModifiedInformation(String jsonStr) throws JSONException {
        // Copies the envelope exactly as getUserInfo does; any result of the change is conveyed
        // only through status, message and data.
        UserInfoModel userInfoModel = new UserInfoModel();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);


            userInfoModel.setStatus(jsonObj.optString("status"));
            userInfoModel.setMessage(jsonObj.optString("message"));
            userInfoModel.setData(jsonObj.optString("data"));


        } catch (JSONException e) {
            e.printStackTrace();
            userInfoModel.setStatus("error");

        }
        return userInfoModel;
    }


    //修改密码
    public static UserInfoModel GetModifiedPwd(String jsonStr) throws JSONException {
        // Copies the envelope in the same way as GetModifiedInformation, with status "error" on
        // unparsable text.
        UserInfoModel userInfoModel = new UserInfoModel();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);


            userInfoModel.setStatus(jsonObj.optString("status"));
            userInfoModel.setMessage(jsonObj.optString("message"));
            userInfoModel.setData(jsonObj.optString("data"));


        } catch (JSONException e) {
            e.printStackTrace();
            userInfoModel.setStatus("error");

        }
        return userInfoModel;
    }

    //获得我的评价界面信息
    public static MyEvalutionModel GetReplysList(String jsonStr) throws JSONException {
        // The server's number key is stored through setmProjectId, and name through
        // setmProjectName, with address, phone, starttime and photo copied alongside.
        MyEvalutionModel model = new MyEvalutionModel();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if ("success".equals(jsonObj.optString("status"))) {
                JSONArray jsonArray = jsonObj.optJSONArray("array");
                for (int i = 0; i < jsonArray.length(); i++) {
                    MyEvalutionModel.MyEvalutionDetailModel childModel = new MyEvalutionModel.MyEvalutionDetailModel();
                    JSONObject jsonList = (JSONObject) jsonArray.opt(i);
                    childModel.setId(jsonList.optString("id"));
                    childModel.setmProjectId(jsonList.optString("number"));
                    childModel.setmAddress(jsonList.optString("address"));
                    childModel.setmPhone(jsonList.optString("phone"));
                    childModel.setmProjectDate(jsonList.optString("starttime"));
                    childModel.setmProjectName(jsonList.optString("name"));
                    childModel.setmPicture(jsonList.optString("photo"));
                    model.getmList().add(childModel);
                }
                model.setStatus(jsonObj.optString("status"));
                model.setMessage(jsonObj.optString("message"));
                model.setData(jsonObj.optString("data"));

            } else {
                model.setStatus(jsonObj.optString("status"));
                model.setMessage(jsonObj.optString("message"));
                model.setData(jsonObj.optString("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    //打开评论界面获得所需信息
    public static MyEvalutionModel GetCommentsDetail(String jsonStr) throws JSONException {
        // Reuses the project-detail setters for rating data: attitude goes into the project-id
        // slot, progress into address, satisfaction into phone and reply into project date.
        // Readers of this result must apply the same mapping.
        MyEvalutionModel model = new MyEvalutionModel();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if ("success".equals(jsonObj.optString("status"))) {
                JSONArray jsonArray = jsonObj.optJSONArray("array");
                for (int i = 0; i < jsonArray.length(); i++) {
                    MyEvalutionModel.MyEvalutionDetailModel childModel = new MyEvalutionModel.MyEvalutionDetailModel();
                    JSONObject jsonList = (JSONObject) jsonArray.opt(i);
                    childModel.setId(jsonList.optString("id"));
                    childModel.setmProjectId(jsonList.optString("attitude"));
                    childModel.setmAddress(jsonList.optString("progress"));
                    childModel.setmPhone(jsonList.optString("satisfaction"));
                    childModel.setmProjectDate(jsonList.optString("reply"));
                    model.getmList().add(childModel);
                }
                model.setStatus(jsonObj.optString("status"));
                model.setMessage(jsonObj.optString("message"));
                model.setData(jsonObj.optString("data"));

            } else {
                model.setStatus(jsonObj.optString("status"));
                model.setMessage(jsonObj.optString("message"));
                model.setData(jsonObj.optString("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    //获得施工完工计划

    public static CommonProblemModel GetWorkShedule(String jsonStr) {
        // Array elements are read as strings and each is wrapped in a detail model as its title
        // text; an object element would be stored as its JSON text through optString.
        CommonProblemModel model = new CommonProblemModel();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if ("success".equals(jsonObj.optString("status"))) {
                JSONArray jsonArray = jsonObj.optJSONArray("array");
                for (int i = 0; i < jsonArray.length(); i++) {
                    CommonProblemModel.CommonProblemDetailModel childModel = new CommonProblemModel.CommonProblemDetailModel();
                    childModel.setmTitleInfo(jsonArray.optString(i));
                    model.getmList().add(childModel);
                }
                model.setStatus(jsonObj.optString("status"));
                model.setMessage(jsonObj.optString("message"));
                model.setData(jsonObj.optString("data"));


            } else {
                model.setStatus(jsonObj.optString("status"));
                model.setMessage(jsonObj.optString("message"));
                model.setData(jsonObj.optString("data"));
            }
        } catch (JSONException e) {
            // Declares no exception; text that cannot be parsed leaves the model with no status
            // set.
            e.printStackTrace();
        }
        return model;
    }


    /**
     * Returns a bare list with no envelope, so a non-success response and unparsable text both
     * come back as an empty list that the caller cannot tell apart.
     */
    public static List<MessageVO> GetManagerMessages(String content) throws JSONException {
        List<MessageVO> dateList = new ArrayList<MessageVO>();
        try {
            JSONObject jsonObj = new JSONObject(content);
            if ("success".equals(jsonObj.optString("status"))) {
                JSONArray jsonArray = jsonObj.optJSONArray("array");
                for (int i = 0; i < jsonArray.length(); i++) {
                    MessageVO vo = new MessageVO();
                    JSONObject jsonList = (JSONObject) jsonArray.opt(i);
                    // optInt yields 0 for a missing or non-numeric id or read flag; for example
                    // read given as "1" gives 1, and a missing read gives 0.
                    vo.setId(jsonList.optInt("id"));
                    vo.setIsRead(jsonList.optInt("read"));
                    vo.setTitleContent(jsonList.optString("content"));
                    vo.setCreateDatetime(jsonList.optString("pushtime"));
                    vo.setType(jsonList.optString("type"));
                    vo.setTypeDesc(jsonList.optString("typedesc"));
                    dateList.add(vo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dateList;
    }


    public static Map<String,String> GetMessageDetail(String jsonStr) throws JSONException {
        // Returns a map whose keys show which path ran. Success fills content, typedesc, pushtime,
        // pushuser, status and message, all taken from inside data; failure fills status, message
        // and data from the top level.
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if ("success".equals(jsonObj.optString("status"))) {
                // data is re-parsed from its string form; if that is not object text, the
                // constructor throws before any put, and an empty map is returned.
                JSONObject jsonData = new JSONObject(jsonObj.optString("data"));
                map.put("content", jsonData.optString("content"));
                map.put("typedesc", jsonData.optString("typedesc"));
                map.put("pushtime", jsonData.optString("pushtime"));
                map.put("pushuser", jsonData.optString("pushuser"));
                // On this path, status and message come from inside data, not from the envelope,
                // so an empty value here can mean data lacked those keys.
                map.put("status", jsonData.optString("status"));
                map.put("message", jsonData.optString("message"));
            } else {
                map.put("status", jsonObj.optString("status"));
                map.put("message", jsonObj.optString("message"));
                map.put("data", jsonObj.optString("data"));
            }

        } catch (JSONException e) {e.printStackTrace();}
        return map;
    }


    //工点详细评论
    public static MyEvalutionModel GetCommentsProjectNode(String content){
        // Each array element describes one node comment. The node id comes from nid, the project
        // id from pid, and the three ratings are read as integers.
        MyEvalutionModel model = new MyEvalutionModel();
        try {
            JSONObject jsonObj = new JSONObject(content);

            if ("success".equals(jsonObj.optString("status"))) {
                JSONArray jsonArray = jsonObj.optJSONArray("array");

                for (int i = 0; i < jsonArray.length(); i++) {
                    MyEvalutionModel.MyEvalutionDetailModel detailModel = new MyEvalutionModel.MyEvalutionDetailModel();
                    JSONObject jsonList = (JSONObject) jsonArray.opt(i);
                    detailModel.setmNodeId(jsonList.optString("nid"));
                    detailModel.setmProjectId(jsonList.optString("pid"));
                    detailModel.setmNode(jsonList.optString("name"));
                    // A missing or non-numeric rating becomes 0. For example attitude 4, no
                    // progress key and satisfaction "5" give ratings of 4, 0 and 5.
                    detailModel.setServiceAttitudeRate(jsonList.optInt("attitude"));
                    detailModel.setWorkScheduleRate(jsonList.optInt("progress"));
                    detailModel.setBuildSatisfactionRate(jsonList.optInt("satisfaction"));
                    detailModel.setmProjectDate(jsonList.optString("time"));
                    model.getmList().add(detailModel);
                }
                model.setStatus(jsonObj.optString("status"));
                model.setMessage(jsonObj.optString("message"));
                model.setData(jsonObj.optString("data"));
            }else{
                model.setStatus(jsonObj.optString("status"));
                model.setMessage(jsonObj.optString("message"));
                model.setData(jsonObj.optString("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    //打开评价界面获得评价列表
    public static EvaluationGroupModel GetCommentsList(String content) {
        // Merges one evaluation read from data, holding its ratings, comment, state and picture
        // strings, with a reply thread read from array, in which each reply may carry its own
        // nested replies.
        EvaluationGroupModel groupModel = new EvaluationGroupModel();

        try {
            JSONObject jsonObj = new JSONObject(content);
            if ("success".equals(jsonObj.optString("status"))) {


                // data must be a JSON object; otherwise getJSONObject throws, and the catch
                // returns the model with nothing set, not even status.
                JSONObject jsonDataObj = jsonObj.getJSONObject("data");
                groupModel.setId(jsonDataObj.optString("id"));
                groupModel.setServiceAttitudeRate(jsonDataObj.optInt("attitude"));
                groupModel.setWorkScheduleRate(jsonDataObj.optInt("progress"));
                groupModel.setBuildSatisfactionRate(jsonDataObj.optInt("satisfaction"));

                groupModel.setComment(jsonDataObj.optString("comment"));
                // The state key is stored through setIsEvaluation.
                groupModel.setIsEvaluation(jsonDataObj.optString("state"));

                // checkresult must be present as an array; its string entries are appended in
                // order to the picture list.
                JSONArray jsonPicArray = jsonDataObj.optJSONArray("checkresult");
                for (int j = 0; j < jsonPicArray.length(); j++) {
                    groupModel.getmPicList().add(jsonPicArray.optString(j));
                }


                JSONArray jsonArray = jsonObj.optJSONArray("array");

                for (int k = 0; k < jsonArray.length(); k++) {
                    EvaluationGroupModel.EvaluationChildModel childModel = new EvaluationGroupModel.EvaluationChildModel();
                    JSONObject jsonChildList = (JSONObject) jsonArray.opt(k);
                    childModel.setId(jsonChildList.optString("id"));
                    childModel.setContent(jsonChildList.optString("describe"));
                    childModel.setReplyTime(jsonChildList.optString("time"));
                    childModel.setReplyerName(jsonChildList.optString("name"));
                    childModel.setHeadImgUrl(jsonChildList.optString("img"));
                    // Nested replies are read only when the string form of replys differs from the
                    // literal text null.
                    if (!jsonChildList.optString("replys").equals("null")) {
                        JSONArray jsonThirdArray = jsonChildList.optJSONArray("replys");
                        for (int x = 0; x < jsonThirdArray.length(); x++) {
                            EvaluationGroupModel.EvaluationChildModel.EvaluationThirdModel thirdModel = new EvaluationGroupModel.EvaluationChildModel.EvaluationThirdModel();
                            JSONObject jsonThirdList = (JSONObject) jsonThirdArray.opt(x);
                            thirdModel.setThirdID(jsonThirdList.optString("id"));
                            thirdModel.setThirdName(jsonThirdList.optString("name"));
                            thirdModel.setThirdReply(jsonThirdList.optString("reply"));
                            childModel.getReplyValue().add(thirdModel);
                        }
                    } else {
                        // Otherwise a single null element is appended, so consumers of
                        // getReplyValue must accept null entries. A child whose replys is an empty
                        // array instead gets an empty list.
                        childModel.getReplyValue().add(null);
                    }

                    groupModel.getmChildList().add(childModel);
                }

                groupModel.setStatus(jsonObj.optString("status"));
                groupModel.setMessage(jsonObj.optString("message"));
                groupModel.setData(jsonObj.optString("data"));

            } else {
                groupModel.setStatus(jsonObj.optString("status"));
                groupModel.setMessage(jsonObj.optString("message"));
                groupModel.setData(jsonObj.optString("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groupModel;
    }


    //评论区评论列表
    public static ReplaysListModel getReplaysListInfo(String content) {
        // Flattens a reply thread into groups, one per array element, with each group holding its
        // own reply children; the data object is fetched but its fields are not read.
        ReplaysListModel listModel = new ReplaysListModel();
        try {
            JSONObject jsonObj = new JSONObject(content);
            if ("success".equals(jsonObj.optString("status"))) {
                JSONObject jsonDataObj = jsonObj.optJSONObject("data");
                JSONArray jsonArray = jsonObj.optJSONArray("array");

                for (int k = 0; k <jsonArray.length();k++) {
                    ReplaysListModel.ReplaysListGroupModel groupModel = new ReplaysListModel.ReplaysListGroupModel();
                    JSONObject jsonChildList = (JSONObject) jsonArray.opt(k);
                    groupModel.setId(jsonChildList.optString("id"));
                    groupModel.setContent(jsonChildList.optString("describe"));
                    groupModel.setReplyerName(jsonChildList.optString("name"));
                    groupModel.setReplyTime(jsonChildList.optString("time"));
                    groupModel.setHeadImgUrl(jsonChildList.optString("img"));

                    // The group is added to the list before its replies are parsed, so the object
                    // in the list is the same one that the loop below fills with children.
                    listModel.getGroupModelList().add(groupModel);
                    // Every element must carry replys as an array, because no null or text check
                    // precedes the length read.
                    JSONArray jsonThirdArray = jsonChildList.optJSONArray("replys");
                    for (int x = 0; x < jsonThirdArray.length(); x++) {
                        ReplaysListModel.ReplaysListGroupModel.ReplaysListChildModel childModel = new ReplaysListModel.ReplaysListGroupModel.ReplaysListChildModel();
                        JSONObject jsonThirdList = (JSONObject) jsonThirdArray.opt(x);
                        childModel.setThirdID(jsonThirdList.optString("id"));
                        childModel.setThirdName(jsonThirdList.optString("name"));
                        childModel.setThirdReply(jsonThirdList.optString("reply"));
                        childModel.setHeadImgUrl(jsonThirdList.optString("img"));
                        // Unlike the nested replies in GetCommentsList, each child here also keeps
                        // its avatar image and time.
                        childModel.setThirdTime(jsonThirdList.optString("time"));
                        groupModel.getChildModelList().add(childModel);
                    }
                }

                listModel.setStatus(jsonObj.optString("status"));
                listModel.setMessage(jsonObj.optString("message"));
                listModel.setData(jsonObj.optString("data"));
            } else {
                listModel.setStatus(jsonObj.optString("status"));
                listModel.setMessage(jsonObj.optString("message"));
                listModel.setData(jsonObj.optString("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listModel;
    }

    //发布评论

    public static EvaluationGroupModel AddReply(String jsonStr) {
        // Only the envelope is read, into an EvaluationGroupModel; its lists are left as
        // constructed, and unparsable text gives status "error".
        EvaluationGroupModel evaluationGroupModel = new EvaluationGroupModel();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            evaluationGroupModel.setStatus(jsonObj.optString("status"));
            evaluationGroupModel.setMessage(jsonObj.optString("message"));
            evaluationGroupModel.setData(jsonObj.optString("data"));
        } catch (JSONException e) {
            e.printStackTrace();
            evaluationGroupModel.setStatus("error");
        }
        return evaluationGroupModel;
    }


    //我要反馈
    public static BaseModel ManagerFeedBack(String jsonStr) {
        // Performs the same envelope copy as getBaseModel, with status "error" on unparsable text.
        BaseModel model = new BaseModel();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            model.setStatus(jsonObj.optString("status"));
            model.setMessage(jsonObj.optString("message"));
            model.setData(jsonObj.optString("data"));
        } catch (JSONException e) {
            e.printStackTrace();
            model.setStatus("error");
        }
        return model;
    }


    //检测版本更新
    public static VersionUpdateModel ManagerCheckUpdate(String jsonStr) {
        // status and message are copied first. Only the exact status "error" takes data as text;
        // every other status, including "success" or an empty one, reads data as an object holding
        // num, time, package and content.
        VersionUpdateModel model = new VersionUpdateModel();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            model.setStatus(jsonObj.optString("status"));
            model.setMessage(jsonObj.optString("message"));
            if ("error".equals(jsonObj.optString("status"))) {
                model.setData(jsonObj.optString("data"));
            } else {
                // On that path data must be a JSON object, since the result of optJSONObject is
                // used without a null check.
                JSONObject jsonDataObj = jsonObj.optJSONObject("data");
                model.setmNum(jsonDataObj.optString("num"));
                model.setmTime(jsonDataObj.optString("time"));
                model.setmPackage(jsonDataObj.optString("package"));
                model.setmContent(jsonDataObj.optString("content"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            model.setStatus("error");
        }
        return model;
    }


    //工控制定计划
    public static AddScheduleModel AddPlan(String jsonStr) {
        // Copies the envelope into an AddScheduleModel without branching on status; the detail
        // list stays as constructed.
        AddScheduleModel model = new AddScheduleModel();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            model.setStatus(jsonObj.optString("status"));
            model.setMessage(jsonObj.optString("message"));
            model.setData(jsonObj.optString("data"));


        } catch (JSONException e) {
            e.printStackTrace();
            model.setStatus("error");
        }
        return model;
    }

    //上传施工住处获得名字和编号列表
    public static AddScheduleModel GetProjectNameLists(String jsonStr) {
        // Reads array whatever the status is, so the response must carry array as a JSON array;
        // each element yields one pair of project id and project name.
        AddScheduleModel model = new AddScheduleModel();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            model.setStatus(jsonObj.optString("status"));
            model.setMessage(jsonObj.optString("message"));
            model.setData(jsonObj.optString("data"));

            JSONArray jsonArray = jsonObj.optJSONArray("array");
            for (int i = 0; i < jsonArray.length(); i++) {
                AddScheduleModel.AddScheduleDetailModel detailmodel = new AddScheduleModel.AddScheduleDetailModel();
                JSONObject jsonList = (JSONObject) jsonArray.opt(i);
                detailmodel.setProject_id(jsonList.optString("id"));
                detailmodel.setProject_name(jsonList.optString("name"));


                model.getmList().add(detailmodel);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Status is replaced with "error" only when the text itself cannot be parsed; the
            // envelope values set above are otherwise kept.
            model.setStatus("error");

        }

        return model;

    }

    //获得系统时间
    public static Date getSystemTime(String jsonStr) {
        // Only data is read, and it is converted by DateUtil with the pattern yyyy-MM-dd HH:mm:ss.
        // When the response text is not JSON, the device's current time is returned instead.
        Date date = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            date = DateUtil.getDateFormat(jsonObj.optString("data"), "yyyy-MM-dd HH:mm:ss");
        } catch (JSONException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /***
     * 根据指定日期的项目查询评价进度
     */
    public static CommentModel GetCommentModelInfo(String content) {
        // On success the data object supplies msg and info, and the top-level array supplies
        // picture strings.
        CommentModel model = new CommentModel();
        try {
            JSONObject jsonObj = new JSONObject(content);
            if ("success".equals(jsonObj.optString("status"))) {
                // data must be a JSON object on success, since optJSONObject returns null
                // otherwise and the result is used immediately.
                JSONObject jsonDataObj = jsonObj.optJSONObject("data");
                model.setMsgInfo(jsonDataObj.optString("msg"));

                JSONObject jsonInfoObj = jsonDataObj.optJSONObject("info");
                // info is kept twice: its raw string form through setInfo, and, when it is an
                // object, its id and three integer ratings. A plain-text info leaves those four
                // fields unset and keeps only the text.
                model.setInfo(jsonDataObj.optString("info"));
                if (jsonInfoObj != null) {
                    model.setId(jsonInfoObj.optString("id"));
                    model.setServiceAttitudeRate(jsonInfoObj.optInt("attitude"));
                    model.setWorkScheduleRate(jsonInfoObj.optInt("progress"));
                    model.setBuildSatisfactionRate(jsonInfoObj.optInt("satisfaction"));
                }


                // array must be present on success; each entry is taken as a string and appended
                // to the picture list.
                JSONArray jsonArray = jsonObj.optJSONArray("array");
                for (int k = 0; k < jsonArray.length(); k++) {
                    model.getmPicList().add(jsonArray.optString(k));
                }
                model.setStatus(jsonObj.optString("status"));
                model.setMessage(jsonObj.optString("message"));

            } else {
                model.setStatus(jsonObj.optString("status"));
                model.setMessage(jsonObj.optString("message"));
            }
        } catch (JSONException e) {
            // A parse failure prints the trace and returns the model with status unset.
            e.printStackTrace();
        }
        return model;
    }



    /***********************         标准图集 model      ************************************/
    public static StandardPictureModel getStandardPictureModel(String content){
        // Reads pictures from the img key instead of array, plus the duty and standard texts from
        // the top level of the response.
        StandardPictureModel model = new StandardPictureModel();
        try {
            JSONObject jsonObj = new JSONObject(content);
            if ("success".equals(jsonObj.optString("status"))) {
                JSONArray jsonArray = jsonObj.optJSONArray("img");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Uses getString instead of optString; any JSONException it raises jumps to
                    // the catch, which skips the envelope fields below.
                    model.getmPicList().add(jsonArray.getString(i));
                }
                model.setmDuty(jsonObj.optString("duty"));
                model.setmStandard(jsonObj.optString("standard"));
                model.setStatus(jsonObj.optString("status"));
                model.setMessage(jsonObj.optString("message"));
                model.setData(jsonObj.optString("data"));
            } else {
                // A NullError message and other failure messages are copied in the same way, so
                // the caller separates them by comparing message.
                if("NullError".equals(jsonObj.optString("message")))
                {
                    model.setStatus(jsonObj.optString("status"));
                    model.setMessage(jsonObj.optString("message"));
                    model.setData(jsonObj.optString("data"));
                }
                else {
                    model.setStatus(jsonObj.optString("status"));
                    model.setMessage(jsonObj.optString("message"));
                    model.setData(jsonObj.optString("data"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }
}
