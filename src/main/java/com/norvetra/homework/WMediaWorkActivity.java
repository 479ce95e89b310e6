/*
 * Screen for one media homework. It runs in one of three modes, chosen from the intent extras and
 * the logged-in person's type. main() loads the work, and mediaWorkHttpSuccess then picks the
 * mode. A teacher or principal without media_param gets the work view moved into the header of an
 * expandable student list. A submitted answer is shown read-only with its score. Otherwise an
 * editable answer opens with the function bar and a submit button. The pick, record and scoring
 * handlers later read mediaWorkScene and score, which that load sets. The answer's content lives
 * in answerView and is read back through getItemValue each time.
 */
package com.norvetra.homework;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.BaseURL;
import com.norvetra.base.model.PersonType;
import com.norvetra.chat.ChatPlayManager;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.homework.model.AudioItem;
import com.norvetra.homework.model.MediaWorkItem;
import com.norvetra.homework.model.MediaWorkScene;
import com.norvetra.homework.model.Score;
import com.norvetra.homework.model.WStudent;
import com.norvetra.homework.model.WStudentList;
import com.norvetra.homework.model.WStudentListAdapter;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.MediaWorkParse;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.priview.BaseBrowseActivity;
import com.norvetra.priview.ChatBrowseActivity;
import com.norvetra.priview.ImageBrowseActivity;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.PermissionUtil;
import com.norvetra.util.ScalePhoto;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.imageselect.SelectType;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 多媒体作业：显示老师布置的作业（viewMediaWork.ashx；上传资源时为 viewMediaData.ashx）。
 * 学生用文字、录音、图片、视频作答并提交（doMediaWork.ashx）；带 media_param 时只上传多媒体资源
 * （uploadMediaData.ashx）。两者成功后以 RESULT_OK 返回 work_id（和 media_param）。
 * 老师查看按状态分组的学生名单，打开学生的作答并评分（addMediaWorkScore.ashx）
 */
public class WMediaWorkActivity extends BaseActivity implements MediaWorkFunLayout.IWFunctionLayoutListener,
		MediaWorkItemView.IMediaWorkViewListener {
	/**
	 * Intent extra keys; WORK_ID and MEDIA_PARAM are also used as keys in the result Intent.
	 */
	public static final String WORK_ID = "work_id";
	public static final String WORK_TITLE = "work_title";
	public static final String MEDIA_PARAM = "media_param";

	/**
	 * Request codes; onActivityResult and onRequestPermissionsResult switch on these values.
	 */
	private static final int SELECT_PHOTO = 11;
	private static final int EDIT_PHOTO = 12;
	private static final int SELECT_VIDEO = 13;
	private static final int REQUEST_RECORD_AUDIO = 21;

	private TopBar mTopBar;
	private MediaWorkItemView workView;
	private MediaWorkItemView answerView;
	private TextView answerTitleView;
	private TextView scoreView;
	private MediaWorkFunLayout funLayout;
	private ExpandableListView studentListView;
	private View stuWorkLayout;
	private MediaWorkItemView stuWorkView;
	private RatingBar scoreRatingBar;
	private TextView scoreNameView;

	private String workID;
	/**
	 * Non-empty means upload-only mode: the data endpoints are used, every user answers, and the
	 * result carries a server id.
	 */
	private String mediaParam;
	/**
	 * Set by the first load; the pick and record handlers read its limits.
	 */
	private MediaWorkScene mediaWorkScene;
	/**
	 * 作答可编辑时为 true，此时右上角为提交
	 */
	private boolean answerEditable = false;
	/**
	 * Score option names, indexed by score value; null until the work or student list loads.
	 */
	private Score score;
	private WStudentListAdapter studentAdapter;
	/**
	 * The student whose answer is open for scoring; null when the scoring panel is closed.
	 */
	private WStudent scoreStudent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_w_mediawork);
		// Stops before reading extras or binding views when no one is logged in.
		if (!isLogin()) {
			finish();
			return;
		}
		workID = getIntent().getStringExtra(WORK_ID);
		mediaParam = getIntent().getStringExtra(MEDIA_PARAM);

		mTopBar = (TopBar) findViewById(R.id.top_bar);
		mTopBar.setTitle(getIntent().getStringExtra(WORK_TITLE));
		// Submit stays hidden until the load decides the answer is editable.
		mTopBar.setRightVisible(false);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void leftBtnClick() {
				onBackPressed();
			}

			@Override
			public void rightBtnClick() {
				requestSubmitWork();
			}
		});

		workView = (MediaWorkItemView) findViewById(R.id.work_view);
		answerView = (MediaWorkItemView) findViewById(R.id.answer_view);
		answerTitleView = (TextView) findViewById(R.id.answer_title);
		scoreView = (TextView) findViewById(R.id.score_view);
		funLayout = (MediaWorkFunLayout) findViewById(R.id.work_fun_layout);
		studentListView = (ExpandableListView) findViewById(R.id.student_list_view);
		stuWorkLayout = findViewById(R.id.stu_work_layout);
		stuWorkView = (MediaWorkItemView) findViewById(R.id.stu_work_view);
		scoreRatingBar = (RatingBar) findViewById(R.id.score_ratingbar);
		scoreNameView = (TextView) findViewById(R.id.score_name_view);
		Button scoreBtn = (Button) findViewById(R.id.score_btn);

		workView.setOnClickMediaListener(this);
		answerView.setOnClickMediaListener(this);
		stuWorkView.setOnClickMediaListener(this);
		funLayout.setFunLayoutListener(this);
		scoreRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				if (score != null) {
					// The rating is a whole star count (step 1) and is used as an index into the
					// option names, so 3 stars shows option 3.
					scoreNameView.setText(score.getOptionValue().get((int) rating));
				}
			}
		});
		scoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestAddScore();
			}
		});

		// Only the work view starts visible; mediaWorkHttpSuccess reveals the parts for the
		// current mode.
		answerTitleView.setVisibility(View.GONE);
		answerView.setVisibility(View.GONE);
		scoreView.setVisibility(View.GONE);
		funLayout.setVisibility(View.GONE);
		studentListView.setVisibility(View.GONE);
		stuWorkLayout.setVisibility(View.GONE);
	}

	@Override
	protected void main() {
		requestMediaWork();
	}

	/**
	 * 老师和校长查看名单、评分；上传资源时任何人都是作答
	 */
	private boolean isTeacher() {
		int type = getPerson().getPersonType();
		return TextUtils.isEmpty(mediaParam)
				&& (type == PersonType.TEACHER.getValue() || type == PersonType.PRINCIPAL.getValue());
	}

	/**
	 * 显示进度框的请求：失败时提示，结束时关闭进度框
	 */
	private class DialogRequest extends RequestInterface {
		@Override
		public void onFailure(String errorResponse) {
			super.onFailure(errorResponse);
			Helper.toast(WMediaWorkActivity.this, errorResponse);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Closes the progress dialog after both success and failure.
			removeCustomDialog();
		}
	}

	private void requestMediaWork() {
		showCustomDialog();
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("WorkId", workID);
		String url = BaseURL.W_GET_MEDIA_WORK;
		if (!TextUtils.isEmpty(mediaParam)) {
			// 只上传多媒体资源：取资源的说明和限制
			params.put("Param", mediaParam);
			url = BaseURL.W_GET_MEDIA_WORK_DATA;
		}
		IhimeeClient.get(this, url, params, new DialogRequest() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				mediaWorkHttpSuccess(jsonObject);
			}
		});
	}

	private void mediaWorkHttpSuccess(JSONObject jsonObject) {
		BaseModel model = ParseJSON.baseValidate(jsonObject);
		JSONObject result = jsonObject.optJSONObject("Result");
		// When validation fails or Result is missing, nothing more happens and every section
		// except the work view stays hidden.
		if (!ParseJSON.baseModel(this, model) || result == null) {
			return;
		}
		MediaWorkItem work = MediaWorkParse.parseWorkItem(result.optJSONObject("Work"));
		if (work != null) {
			workView.setItemValue(work);
			workView.setAvatar(work.getAvatar());
		}
		mediaWorkScene = MediaWorkParse.parseScene(result.optJSONObject("Scene"));
		score = MediaWorkParse.parseScore(result.optJSONArray("ScoreOptions"));

		if (isTeacher()) {
			// 作业内容作为名单的头部，一起滚动
			((ViewGroup) workView.getParent()).removeView(workView);
			studentListView.addHeaderView(workView);
			findViewById(R.id.work_scroll_view).setVisibility(View.GONE);
			studentListView.setVisibility(View.VISIBLE);
			requestStudentList();
			return;
		}

		answerTitleView.setVisibility(View.VISIBLE);
		answerView.setVisibility(View.VISIBLE);
		MediaWorkItem answer = MediaWorkParse.parseWorkItem(result.optJSONObject("Answer"));
		// Read-only only when an answer exists and this is not an upload, so upload mode always
		// opens an editable answer.
		if (answer != null && TextUtils.isEmpty(mediaParam)) {
			// 已提交：只读显示自己的作答和得分
			answerView.configLayout(false, true, 0);
			answerView.setItemValue(answer);
			answerView.setAvatar(getPerson().getAvatar());
			// ScoreValue indexes the option names; a value of 0 or an empty name leaves the score
			// line hidden.
			int scoreValue = result.optInt("ScoreValue");
			String scoreName = score.getOptionValue().get(scoreValue);
			if (scoreValue > 0 && !TextUtils.isEmpty(scoreName)) {
				scoreView.setVisibility(View.VISIBLE);
				scoreView.setText(getString(R.string.w_score_title, scoreName));
			}
		} else {
			answerEditable = true;
			answerView.configLayout(true, true, mediaWorkScene.getTextMaxLength());
			answerView.setAvatar(getPerson().getAvatar());
			funLayout.setVisibility(View.VISIBLE);
			// A maximum count of 0 for a media type hides that button; the clip length limit goes
			// to the bar as seconds.
			funLayout.configLayout(mediaWorkScene.getAudioDuration(), mediaWorkScene.getAudioMaxNum() > 0,
					mediaWorkScene.getImageMaxNum() > 0, mediaWorkScene.getVideoMaxNum() > 0);
			mTopBar.setRightVisible(true);
			mTopBar.setRightBtnText(getString(R.string.w_submit));
		}
	}

	/**
	 * ================================ 学生作答 ================================
	 */

	private boolean checkEditContent() {
		// Only an editable answer counts; this check gates submit and also the discard prompt in
		// onBackPressed.
		if (answerEditable) {
			MediaWorkItem item = answerView.getItemValue();
			return !TextUtils.isEmpty(item.getDesc()) || item.getAudioList().size() > 0
					|| item.getImageList().size() > 0 || item.getVideoList().size() > 0;
		}
		return false;
	}

	/**
	 * 文件从1开始编号（AudioFile1, AudioDuration1, ...），找不到的文件跳过
	 */
	private void requestSubmitWork() {
		if (!checkEditContent()) {
			Helper.toast(this, getString(R.string.jx_context_empty));
			return;
		}
		MediaWorkItem item = answerView.getItemValue();
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("WorkId", workID);
		params.put("Desc", item.getDesc());
		params.put("Date", item.getCreateTime());
		if (!TextUtils.isEmpty(mediaParam)) {
			params.put("Param", mediaParam);
		}

		// Counters advance only after a file is attached, so the numbering has no gaps. For
		// example, clips A, B (missing) and C are sent as AudioFile1 and AudioFile2. AudioNum is
		// the list size, counted before any skip.
		int audioNum = 1;
		params.put("AudioNum", item.getAudioList().size());
		for (AudioItem audioItem : item.getAudioList()) {
			try {
				params.put("AudioFile" + audioNum, new File(audioItem.getPlayPath()));
				params.put("AudioDuration" + audioNum, audioItem.getDuration());
				audioNum++;
			} catch (FileNotFoundException e) {
				Helper.log("audio file lost:" + audioItem.getPlayPath());
			}
		}
		int imageNum = 1;
		params.put("ImageNum", item.getImageList().size());
		for (BaseImage image : item.getImageList()) {
			try {
				// Each image is rescaled into the path from Helper.getImagePath and that file is
				// uploaded; any exception skips the image.
				String imagePath = Helper.getImagePath(image.getBigImage());
				ScalePhoto.scalePhoto(image.getBigImage(), imagePath);
				params.put("ImageFile" + imageNum, new File(imagePath));
				imageNum++;
			} catch (Exception e) {
				Helper.log("image file lost:" + image.getBigImage());
			}
		}
		int videoNum = 1;
		params.put("VideoNum", item.getVideoList().size());
		for (DynamicVideo video : item.getVideoList()) {
			try {
				// videoNum advances only after the file, thumbnail and duration have all been
				// added under the same index.
				params.put("VideoFile" + videoNum, new File(video.getPath()));
				params.put("VideoThum" + videoNum, new File(video.getThumbPath()));
				params.put("VideoDuration" + videoNum, video.getDuration());
				videoNum++;
			} catch (FileNotFoundException e) {
				Helper.log("video file lost:" + video.getPath());
			}
		}

		// Upload mode posts to the data endpoint; a normal answer posts as a submission.
		String url = TextUtils.isEmpty(mediaParam) ? BaseURL.W_DO_MEDIA_WORK : BaseURL.W_UPLOAD_MEDIA_WORK_DATA;
		// The dialog starts at 0% and onProgress redraws it with each percent reported.
		showCustomDialog(getString(R.string.w_uploading) + " 0%");
		IhimeeClient.post(this, url, params, new DialogRequest() {
			@Override
			public void onProgress(int percent) {
				super.onProgress(percent);
				showCustomDialog(getString(R.string.w_uploading) + " " + percent + "%");
			}

			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				submitHttpSuccess(jsonObject);
			}
		});
	}

	/**
	 * 提交作业返回作业ID；上传资源返回服务器给出的资源ID和原参数
	 */
	private void submitHttpSuccess(JSONObject jsonObject) {
		BaseModel model = ParseJSON.baseValidate(jsonObject);
		if (ParseJSON.baseModel(this, model)) {
			Intent data = new Intent();
			if (TextUtils.isEmpty(mediaParam)) {
				data.putExtra(WORK_ID, workID);
			} else {
				JSONObject result = jsonObject.optJSONObject("Result");
				// A missing Result gives an empty id rather than a null extra.
				data.putExtra(WORK_ID, result == null ? "" : result.optString("Id"));
				data.putExtra(MEDIA_PARAM, mediaParam);
			}
			// Only a validated response closes the screen; otherwise the answer stays open for
			// another try.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onClickImage() {
		// Free slots are the scene's limit minus images already chosen; a limit of 9 with 4 chosen
		// lets the picker take 5.
		int remain = mediaWorkScene.getImageMaxNum() - answerView.getItemValue().getImageList().size();
		if (remain <= 0) {
			Helper.toast(this, getString(R.string.album_select_limit));
		} else {
			Intent intent = new Intent(this, SelectPhotoActivity.class);
			intent.putExtra(SelectPhotoActivity.MAX_NUMBER, remain);
			startActivityForResult(intent, SELECT_PHOTO);
		}
	}

	/**
	 * 有录音权限时直接开始，否则先申请
	 */
	@Override
	public boolean onClickRecord() {
		// At or over the clip limit, returning false tells the bar not to record.
		if (mediaWorkScene.getAudioMaxNum() <= answerView.getItemValue().getAudioList().size()) {
			Helper.toast(this, getString(R.string.album_select_limit));
			return false;
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		// If granted, recording starts later from onRequestPermissionsResult through
		// funLayout.startRecord.
		ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, REQUEST_RECORD_AUDIO);
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_RECORD_AUDIO) {
			// An empty grantResults array, as from a cancelled request, is handled as a denial and
			// shows the settings dialog.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				funLayout.startRecord();
			} else {
				PermissionUtil.showPermissionDialog(this, getString(R.string.permission_record), new DialogUtil.AlertDialogListener() {
					@Override
					public void onSureClick() {
						PermissionUtil.openPermissionSettings(WMediaWorkActivity.this);
					}

					@Override
					public void onClearClick() {
					}
				});
			}
		}
	}

	@Override
	public void onRecordSuccess(String filePath, int time) {
		AudioItem audioItem = new AudioItem();
		// time is already whole seconds, at least 1, as rounded by MediaWorkFunLayout.
		audioItem.setDuration(time);
		audioItem.setPlayPath(filePath);
		answerView.addAudioItem(audioItem);
	}

	@Override
	public void onClickVideo() {
		if (mediaWorkScene.getVideoMaxNum() <= answerView.getItemValue().getVideoList().size()) {
			Helper.toast(this, getString(R.string.album_select_limit));
		} else {
			Intent intent = new Intent(this, SelectPhotoActivity.class);
			intent.putExtra(SelectPhotoActivity.SELECT_TYPE, SelectType.VIDEO.value);
			intent.putExtra(SelectPhotoActivity.VIDEO_MAX_DURATION, mediaWorkScene.getVideoDuration());
			startActivityForResult(intent, SELECT_VIDEO);
		}
	}

	@Override
	public void onAudioItemDelete(AudioItem audioItem) {
		// In an editable answer, audio clips come only from onRecordSuccess, so the path is a
		// local recording file and is deleted with the clip.
		FileManager.getInstance().deleteFile(audioItem.getPlayPath());
	}

	/**
	 * 可编辑的图片进入可删除的浏览，其余只浏览
	 */
	@Override
	public void onClickImageItem(boolean editable, int position, ArrayList<BaseImage> list) {
		// The editable browser is started for a result and returns the edited list under
		// EDIT_PHOTO; the read-only browser returns nothing.
		Intent intent = new Intent(this, editable ? ImageBrowseActivity.class : ChatBrowseActivity.class);
		intent.putParcelableArrayListExtra(BaseBrowseActivity.PHOTO_LIST, list);
		intent.putExtra(BaseBrowseActivity.POSITION, position);
		if (editable) {
			startActivityForResult(intent, EDIT_PHOTO);
		} else {
			startActivity(intent);
		}
	}

	@Override
	public void onClickVideoItem(DynamicVideo videoItem) {
		// Stops any audio playback before opening the video player.
		ChatPlayManager.getInstance().stop();
		Bundle extras = new Bundle();
		extras.putString("VideoPath", videoItem.getPath());
		extras.putString("videoTitle", "");
		IntentUtil.start_activity(this, VideoPlayActivity.class, extras);
	}

	@Override
	public void onVideoItemDelete(DynamicVideo videoItem) {
		Helper.log("video removed:" + videoItem.getPath());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers and results without data are ignored.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case SELECT_PHOTO:
			ArrayList<FileItem> fileList = data.getParcelableArrayListExtra(SelectPhotoActivity.SELECT_IMAGES);
			// New picks are appended to the current images and the whole list is replaced through
			// setImageValues.
			ArrayList<BaseImage> images = new ArrayList<BaseImage>(answerView.getItemValue().getImageList());
			for (FileItem fileItem : fileList) {
				BaseImage image = new BaseImage();
				image.setSmallImage(fileItem.getPath());
				image.setBigImage(fileItem.getPath());
				images.add(image);
			}
			answerView.setImageValues(images);
			break;
		case EDIT_PHOTO:
			ArrayList<BaseImage> editList = data.getParcelableArrayListExtra(BaseBrowseActivity.PHOTO_LIST);
			// The browser returns the full remaining list, which replaces the current images.
			answerView.setImageValues(editList);
			break;
		case SELECT_VIDEO:
			FileItem videoFile = data.getParcelableExtra(SelectPhotoActivity.SELECT_VIDEO);
			DynamicVideo video = new DynamicVideo();
			video.setThumbPath(videoFile.getThumbnailPath());
			video.setPath(videoFile.getPath());
			// The duration is divided by 1000 and truncated, so 15800 becomes "15".
			video.setDuration(String.valueOf(videoFile.getDuration() / 1000));
			answerView.addVideoItem(video);
			break;
		default:
			break;
		}
	}

	/**
	 * ================================ 老师批改 ================================
	 */

	private void requestStudentList() {
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("WorkId", workID);
		// Plain RequestInterface: no progress dialog is opened for this call, and failures only
		// show a toast.
		IhimeeClient.get(this, BaseURL.LINK_LIST_HOMEWORK, params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				BaseModel model = ParseJSON.baseValidate(jsonObject);
				JSONObject result = jsonObject.optJSONObject("Result");
				if (ParseJSON.baseModel(WMediaWorkActivity.this, model) && result != null) {
					showStudentList(result);
				}
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				Helper.toast(WMediaWorkActivity.this, errorResponse);
			}
		});
	}

	private void showStudentList(JSONObject result) {
		// Options from this response replace those from the work load only when the key is
		// present.
		if (result.has("ScoreOptions")) {
			score = MediaWorkParse.parseScore(result.optJSONArray("ScoreOptions"));
		}
		ArrayList<WStudentList> groupList = MediaWorkParse.parseStudentList(result.optJSONArray("StateList"));
		studentAdapter = new WStudentListAdapter(this, groupList, score);
		studentAdapter.setOnStuItemClickListener(new WStudentListAdapter.IOnStudentClickListener() {
			@Override
			public void onClickStu(WStudent mStudent) {
				// A workId above 0 marks a submitted answer; anyone else only gets a toast.
				if (mStudent.getWorkId() > 0) {
					requestStudentWork(mStudent);
				} else {
					Helper.toast(WMediaWorkActivity.this, getString(R.string.w_student_unsubmit));
				}
			}
		});
		studentListView.setAdapter(studentAdapter);
		// Every status group starts expanded.
		for (int i = 0; i < groupList.size(); i++) {
			studentListView.expandGroup(i);
		}
	}

	private void requestStudentWork(final WStudent student) {
		showCustomDialog();
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("WorkId", student.getWorkId());
		IhimeeClient.get(this, BaseURL.W_GET_STU_MEDIA_WORK, params, new DialogRequest() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				BaseModel model = ParseJSON.baseValidate(jsonObject);
				JSONObject result = jsonObject.optJSONObject("Result");
				if (ParseJSON.baseModel(WMediaWorkActivity.this, model) && result != null) {
					showStudentWork(student, result);
				}
			}
		});
	}

	/**
	 * 星数为评分选项数减一（第一个选项为未评分）
	 */
	private void showStudentWork(WStudent student, JSONObject result) {
		scoreStudent = student;
		stuWorkView.configLayout(false, true, 0);
		stuWorkView.setItemValue(MediaWorkParse.parseWorkItem(result));
		stuWorkView.setAvatar(student.getPerson().getAvatar());
		int optionCount = score == null ? 0 : score.getOptionValue().size();
		// Stars are the option count minus one, never below 1; five options give 4 stars, and no
		// options give 1 star.
		scoreRatingBar.setNumStars(Math.max(optionCount - 1, 1));
		scoreRatingBar.setStepSize(1);
		// The server's ScoreValue is used first, and the student's listed value is the fallback.
		scoreRatingBar.setRating(result.optInt("ScoreValue", student.getScoreValue()));
		scoreNameView.setText(score == null ? "" : score.getOptionValue().get((int) scoreRatingBar.getRating()));
		stuWorkLayout.setVisibility(View.VISIBLE);
	}

	private void requestAddScore() {
		final int scoreValue = (int) scoreRatingBar.getRating();
		// Zero stars is the unscored option, so it cannot be submitted.
		if (scoreStudent == null || scoreValue <= 0) {
			Helper.toast(this, getString(R.string.w_score_empty));
			return;
		}
		// Captured now so the success handler updates the row of the student who was scored, even
		// after scoreStudent changes.
		final int workId = scoreStudent.getWorkId();
		showCustomDialog();
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("WorkId", workId);
		params.put("Score", scoreValue);
		IhimeeClient.post(this, BaseURL.W_SCORE_MEDIA_WORK, params, new DialogRequest() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				BaseModel model = ParseJSON.baseValidate(jsonObject);
				if (ParseJSON.baseModel(WMediaWorkActivity.this, model)) {
					// Updates the row in the existing adapter instead of reloading the list, then
					// closes the panel.
					studentAdapter.setScoreValue(workId, scoreValue);
					closeStudentWork();
					Helper.toast(WMediaWorkActivity.this, getString(R.string.w_score_success));
				}
			}
		});
	}

	private void closeStudentWork() {
		ChatPlayManager.getInstance().stop();
		scoreStudent = null;
		stuWorkLayout.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open student answer, then asks before discarding unsent content,
		// and only then leaves.
		if (stuWorkLayout.getVisibility() == View.VISIBLE) {
			closeStudentWork();
		} else if (checkEditContent()) {
			DialogUtil.showSureDialog(this, getString(R.string.w_lose_mediawork), new DialogUtil.AlertDialogListener() {
				@Override
				public void onSureClick() {
					finish();
				}

				@Override
				public void onClearClick() {
				}
			});
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected boolean onDialogBackPressed() {
		// Backing out of the progress dialog cancels this activity's pending requests.
		IhimeeClient.cancel(this);
		return super.onDialogBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops shared audio playback so it does not continue after the screen is gone.
		ChatPlayManager.getInstance().stop();
	}
}
