/*
 * Reads the login response into a LoginModel with the session key, app branding, invite details
 * and the signed-in person.
 */
package com.norvetra.http;

import com.norvetra.base.model.MyPerson;
import com.norvetra.login.model.LoginModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录接口解析：Result 含 Key、Person 和 APP 方案信息
 */
public class LoginParse {

    public static LoginModel loginValidate(JSONObject jsonObject) {
        LoginModel model = new LoginModel();
        ParseJSON.readBase(jsonObject, model);
        JSONObject result = jsonObject.optJSONObject("Result");
        // Any code other than 1, or a missing Result, is reported as 0, so callers cannot tell
        // these failures apart. ErrorInfo from readBase is kept.
        if (model.getCode() != 1 || result == null) {
            model.setCode(0);
            return model;
        }
        model.setKey(result.optString("Key"));
        model.setAppTitle(result.optString("AppTitle"));
        model.setLogoUrl(result.optString("LogoUrl"));
        model.setInviteDesc(result.optString("InviteDesc"));
        model.setInviteUrl(result.optString("InviteUrl"));

        JSONObject personJson = result.optJSONObject("Person");
        // A missing Person still yields a non-null person, with empty strings and zeros.
        if (personJson == null) {
            personJson = new JSONObject();
        }
        MyPerson person = new MyPerson();
        person.setId(personJson.optString("Id"));
        person.setUserName(personJson.optString("UserName"));
        person.setNickName(personJson.optString("NickName"));
        person.setAvatar(personJson.optString("Avatar"));
        person.setBirthday(personJson.optString("Birthday"));
        person.setPersonType(personJson.optInt("PersonType"));
        // Only 1 turns this on; 0, 2 or a missing value all give false.
        person.setShowPicture(personJson.optInt("ShowPicture") == 1);
        // Falls back to 60 when RecordMaxTime is absent or not numeric.
        person.setRecordMaxTime(personJson.optInt("RecordMaxTime", 60));
        JSONArray classList = personJson.optJSONArray("ClassList");
        // The class list is kept as raw JSON text, and as an empty string when it is absent.
        person.setClassList(classList == null ? "" : classList.toString());
        model.setPerson(person);
        return model;
    }
}
