/*
 * Builds the multimedia homework models from server JSON: the scene limits, the content of a task
 * or an answer, the score options and the roster grouped by state. Missing arrays leave lists
 * empty rather than failing.
 */
package com.norvetra.http;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.base.model.MyPerson;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.homework.model.AudioItem;
import com.norvetra.homework.model.MediaWorkItem;
import com.norvetra.homework.model.MediaWorkScene;
import com.norvetra.homework.model.Score;
import com.norvetra.homework.model.WStudent;
import com.norvetra.homework.model.WStudentList;
import com.norvetra.homework.model.WStudentListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 多媒体作业接口数据解析
 */
public class MediaWorkParse {

	/**
	 * getMediaWorkScene.ashx：公共部分加 Result 中的作业限制
	 */
	public static MediaWorkScene parseWorkScene(JSONObject jsonObject) {
		// Limits are parsed first, then readBase writes ResultCode and ErrorInfo onto the same
		// object. A response with no Result still carries its code, but all limits are 0.
		MediaWorkScene scene = parseScene(jsonObject.optJSONObject("Result"));
		ParseJSON.readBase(jsonObject, scene);
		return scene;
	}

	/**
	 * 作业限制，缺少时各项为0（不能使用）
	 */
	public static MediaWorkScene parseScene(JSONObject json) {
		MediaWorkScene scene = new MediaWorkScene();
		if (json != null) {
			scene.setAudioDuration(json.optInt("AudioDuration"));
			scene.setAudioMaxNum(json.optInt("AudioMaxNum"));
			scene.setImageMaxNum(json.optInt("ImageMaxNum"));
			scene.setVideoMaxNum(json.optInt("VideoMaxNum"));
			scene.setTextMaxLength(json.optInt("TextMaxLength"));
			scene.setVideoDuration(json.optInt("VideoDuration"));
		}
		return scene;
	}

	/**
	 * 作业或作答内容；json 为 null 时返回 null（还没有作答）
	 */
	public static MediaWorkItem parseWorkItem(JSONObject json) {
		if (json == null) {
			return null;
		}
		MediaWorkItem item = new MediaWorkItem();
		item.setAvatar(json.optString("Avatar"));
		item.setDesc(json.optString("Desc"));
		item.setCreateTime(json.optString("CreateTime"));
		JSONArray audioArray = json.optJSONArray("AudioList");
		// The loop guard makes a missing AudioList leave the list empty, and the same pattern
		// below covers images and videos.
		for (int i = 0; audioArray != null && i < audioArray.length(); i++) {
			JSONObject audioJson = audioArray.optJSONObject(i);
			AudioItem audioItem = new AudioItem();
			// Audio and video entries both use the key Path, but the audio file is stored as the
			// play path.
			audioItem.setPlayPath(audioJson.optString("Path"));
			audioItem.setDuration(audioJson.optInt("Duration"));
			item.getAudioList().add(audioItem);
		}
		JSONArray imageArray = json.optJSONArray("ImageList");
		for (int i = 0; imageArray != null && i < imageArray.length(); i++) {
			JSONObject imageJson = imageArray.optJSONObject(i);
			BaseImage image = new BaseImage();
			image.setSmallImage(imageJson.optString("SmallImage"));
			image.setBigImage(imageJson.optString("BigImage"));
			item.getImageList().add(image);
		}
		JSONArray videoArray = json.optJSONArray("VideoList");
		for (int i = 0; videoArray != null && i < videoArray.length(); i++) {
			JSONObject videoJson = videoArray.optJSONObject(i);
			DynamicVideo video = new DynamicVideo();
			video.setPath(videoJson.optString("Path"));
			video.setThumbPath(videoJson.optString("ThumbPath"));
			// The video duration is kept as the raw string, while audio duration is read as an
			// int.
			video.setDuration(videoJson.optString("Duration"));
			item.getVideoList().add(video);
		}
		return item;
	}

	/**
	 * 评分选项 [{"Value":0,"Name":"未评分"}, ...]
	 */
	public static Score parseScore(JSONArray array) {
		Score score = new Score();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			// SparseArray.put replaces existing keys, so [{Value:0,Name:"a"},{Value:0,Name:"b"}]
			// keeps only "b" under key 0.
			score.getOptionValue().put(json.optInt("Value"), json.optString("Name"));
		}
		return score;
	}

	/**
	 * 按状态分组的学生名单，State：0 未提交，1 等待评分，2 已完成
	 */
	public static ArrayList<WStudentList> parseStudentList(JSONArray array) {
		ArrayList<WStudentList> groupList = new ArrayList<WStudentList>();
		// values() is taken once and indexed by the State number, so State 1 maps to states[1].
		WStudentListAdapter.StudentState[] states = WStudentListAdapter.StudentState.values();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject groupJson = array.optJSONObject(i);
			int state = groupJson.optInt("State");
			// A State outside 0 to values().length - 1, such as -1, drops the whole group together
			// with its students.
			if (state < 0 || state >= states.length) {
				continue;
			}
			WStudentList group = new WStudentList();
			group.setState(states[state]);
			group.setStateName(groupJson.optString("StateName"));
			JSONArray stuArray = groupJson.optJSONArray("StudentList");
			for (int j = 0; stuArray != null && j < stuArray.length(); j++) {
				JSONObject stuJson = stuArray.optJSONObject(j);
				MyPerson person = new MyPerson();
				person.setId(stuJson.optString("UserId"));
				person.setNickName(stuJson.optString("NickName"));
				person.setAvatar(stuJson.optString("Avatar"));
				WStudent student = new WStudent();
				// A missing WorkId becomes 0, which WStudent treats as not submitted.
				student.setWorkId(stuJson.optInt("WorkId"));
				student.setScoreValue(stuJson.optInt("ScoreValue"));
				student.setPerson(person);
				group.getStudentList().add(student);
			}
			// Groups stay in response order and are not sorted by state.
			groupList.add(group);
		}
		return groupList;
	}
}
