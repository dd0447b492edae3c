/*
 * Shows one exam, survey, quiz or graded answer sheet, chosen by the "exam_type" intent extra. It
 * loads the questions with an authenticated GET and parses them into a TestTopic. It then hands
 * control to the UI thread through the handler, which binds the questions to a paged ViewFlow and
 * resets the controls in pageInit. Answers are sent back by SendResult, either from the submit
 * button once every checked question is answered or when the countdown runs out. The activity
 * closes after any submit response.
 */
package com.android.norletra.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.norletra.phone.adapter.TestDetailAdapter;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.OptionEntity;
import com.android.norletra.phone.util.Preference;
import com.android.norletra.phone.util.QuestionEntity;
import com.android.norletra.phone.util.TestTopic;
import com.android.norletra.phone.util.Tools;
import com.android.norletra.phone.util.UtilHelper;
import com.umeng.analytics.MobclickAgent;

import norletra.core.json.IGetExtra;
import norletra.core.json.IPostExtra;
import norletra.core.json.IResourceDownloadCallback;
import norletra.core.json.ResourceManager;
import norletra.core.log.Trace;
import norletra.core.widget.CustomProgressDialog;
import norletra.core.widget.viewflow.CircleFlowIndicator;
import norletra.core.widget.viewflow.ViewFlow;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * the test detail data are display in this activity
 */
@SuppressLint("HandlerLeak")
public class TestDetailActivity extends Activity {
	/**
	 * Message codes the load callbacks send to the handler, one per mode; ANSWER binds a read-only
	 * answer sheet.
	 */
	private final static int QUESTION_LIST = 0;
	private final static int SURVEY_LIST = 1;
	private final static int QUZI_LIST = 2;
	private final static int ANSWER = 3;

	/**
	 * Zero-based index of the page now shown; onSwitched updates it and pageInit resets it to 0.
	 */
	private int mCurrentPage = 0;
	private TestDetailAdapter adapter;
	private ImageButton mPreviousPageButton;
	private ImageButton mNextPageButton;
	private Button mSubmitButton;
	private TextView mTimerView;
	/**
	 * Mode flags set by the handler once data arrives, or for isAnswer by initAnswerData before
	 * the request. SendResult and the timer pick their branch from them, checking exam first, then
	 * survey, then quiz.
	 */
	private boolean isExam = false;
	private boolean isSruvey = false;
	private boolean isQuzi = false;
	private boolean isAnswer = false;
	private CountDownTimer countDownTimer;
	private CustomProgressDialog progressDialog;
	private TextView testDetailTitle;
	/**
	 * Quiz metadata from the quiz response; only the QUZI_LIST case reads its name and pass mark.
	 */
	private JSONObject detail;
	private View title_bar;
	/**
	 * Answer payload built from topic just before sending, by Tools.getList for quizzes and
	 * Tools.getExamList for exams and surveys.
	 */
	JSONArray jsonArray;
	/**
	 * The "exam_result" extra, sent back with the answers as exam_result or survey_result.
	 */
	String resultID;
	private TestTopic topic;
	ViewFlow mPager;
	CircleFlowIndicator mIndicator;
	/**
	 * True only when the countdown triggered the submit, so the success toasts are left out.
	 */
	private boolean ifAuto;
	/**
	 * Read from the "is_controled" extra for quizzes only; when false the quiz hides its timer.
	 */
	private boolean isControled;

	/**
	 * Runs on the main thread, so the network callbacks post here instead of touching views
	 * directly.
	 */
	Handler handler = new Handler() {

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case QUESTION_LIST:
				// The mode flag is set before pageInit because pageInit reads the flags to decide
				// what to show.
				isExam = true;
				adapter.setList(topic.getQuestions());
				adapter.notifyDataSetChanged();
				// The adapter is set on the pager again after the list changes, which rebuilds the
				// pages from the first one.
				mPager.setAdapter(adapter);
				pageInit();
				break;
			case SURVEY_LIST:
				isSruvey = true;
				adapter.setList(topic.getQuestions());
				adapter.notifyDataSetChanged();
				mPager.setAdapter(adapter);
				pageInit();
				break;
			case QUZI_LIST:
				isQuzi = true;
				// The title becomes the quiz name followed by the pass mark from the detail
				// object.
				testDetailTitle.setText(detail.optString("name")
						+ "(通过：" + detail.optInt("passmark") + "分)");
				adapter.setList(topic.getQuestions());
				adapter.notifyDataSetChanged();
				mPager.setAdapter(adapter);
				pageInit();
				break;

			case ANSWER:
				// Tells the adapter to show correct answers; isAnswer was already set to true in
				// initAnswerData.
				adapter.setIsDisplayAnswer(isAnswer);
				adapter.setList(topic.getQuestions());
				adapter.notifyDataSetChanged();
				mPager.setAdapter(adapter);
				pageInit();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only closes the activity in answer mode; in every other mode it shows a warning
		// toast, so a running test cannot be left with the back key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isAnswer) {
				finish();
			} else {
				Toast.makeText(this, "考试过程中不能退出！",
						Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_detail);
		InitUI();

	}

	/**
	 * Resets navigation after a new list is bound and starts a fresh countdown. For example, with
	 * 1 question the next button is hidden and submit shows at once (unless in answer mode); with
	 * 3 questions next shows and submit stays hidden until the last page.
	 */
	protected void pageInit() {
		mCurrentPage = 0;

		if (mPreviousPageButton.isShown()) {
			mPreviousPageButton.setVisibility(ViewGroup.GONE);
		}

		if (adapter.getCount() > 1) {
			if (!mNextPageButton.isShown()) {
				mNextPageButton.setVisibility(ViewGroup.VISIBLE);
			}
			if (mSubmitButton.isShown()) {
				mSubmitButton.setVisibility(ViewGroup.GONE);
			}
		} else {
			if (mNextPageButton.isShown()) {
				mNextPageButton.setVisibility(ViewGroup.GONE);
			}
			if (!mSubmitButton.isShown() && !isAnswer) {

				mSubmitButton.setVisibility(ViewGroup.VISIBLE);
			}
		}

		// Any earlier timer is cancelled first, so a rebind never leaves two countdowns that could
		// both submit.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		
		mTimerView.setVisibility(ViewGroup.VISIBLE);

		// fixed one-minute countdown; answers are submitted automatically when it ends, except
		// in answer mode, where it is cancelled below
		countDownTimer = new CountDownTimer(1*60 * 1000, 1 * 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

				// Whole seconds left, rounded down: 59500 ms left gives 59.
				int seconds = (int) (millisUntilFinished / 1000);
				mTimerView.setText(UtilHelper.FormatTimerCount(seconds));

			}

			@Override
			public void onFinish() {
				mTimerView.setText("00:00:00");
				// Stores the topic in the application before the payload is built, as the submit
				// button does too.
				ApplicationGikoo.setCurrentTestTopic(topic);
				if (isQuzi) {
					jsonArray = Tools.getList(topic);
				} else if (isExam || isSruvey) {
					jsonArray = Tools.getExamList(topic);
				}
				// Set before SendResult so its callbacks skip the success toast for this automatic
				// submit.
				ifAuto = true;
				SendResult(jsonArray);
				Toast.makeText(TestDetailActivity.this,
						"考试时间已到！考试成绩已经提交！", Toast.LENGTH_SHORT)
						.show();
			}

		};
		countDownTimer.start();
		// The timer is started and then cancelled here, so in answer mode it never ticks and
		// nothing is sent.
		if (isAnswer) {
			// answers shown are not sent again
			countDownTimer.cancel();
			mTimerView.setVisibility(ViewGroup.GONE);
			mSubmitButton.setVisibility(ViewGroup.GONE);
		}
		// For quizzes without control only the timer view is hidden; the countdown itself keeps
		// running.
		if (!isControled) {
			if (isQuzi) {
				mTimerView.setVisibility(ViewGroup.GONE);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resumed screen to the analytics agent; onPause makes the matching call.
		MobclickAgent.onResume(this);
	}

	/**
	 * Clears the adapter's list in place and hides the timer, submit and both page buttons.
	 */
	private void init() {
		if (adapter != null && adapter.getList() != null) {
			adapter.getList().clear();
			adapter.notifyDataSetChanged();

		}
		mSubmitButton.setVisibility(ViewGroup.GONE);
		mTimerView.setVisibility(ViewGroup.GONE);
		mPreviousPageButton.setVisibility(ViewGroup.GONE);
		mNextPageButton.setVisibility(ViewGroup.GONE);

	}

	private void InitUI() {
		// Reads the extras: exam_id names the item to load, exam_result is the result id sent back
		// with the answers, and exam_type picks the mode.
		Bundle bundle = getIntent().getExtras();
		String examID = bundle.getString("exam_id");
		String examResult = bundle.getString("exam_result");
		String type = bundle.getString("exam_type");

		mPreviousPageButton = (ImageButton) findViewById(R.id.Testpreviouspage);
		mPreviousPageButton.setVisibility(ViewGroup.GONE);
		// The progress dialog is shown before the load and dismissed in each load callback.
		progressDialog = CustomProgressDialog.createDialog(this);
		mSubmitButton = (Button) findViewById(R.id.submit);
		mSubmitButton.setVisibility(ViewGroup.GONE);
		testDetailTitle = (TextView) findViewById(R.id.test_detail_title);
		title_bar = findViewById(R.id.title_bar);
		mNextPageButton = (ImageButton) findViewById(R.id.Testnextpage);
		mTimerView = (TextView) findViewById(R.id.timer);
		mTimerView.setVisibility(ViewGroup.GONE);
		adapter = new TestDetailAdapter(this);
		mPager = (ViewFlow) findViewById(R.id.viewflow);
		mPager.setAdapter(adapter);
		mIndicator = (CircleFlowIndicator) findViewById(R.id.indicator);
		mPager.setFlowIndicator(mIndicator);
		// Keeps the buttons in step with swipes. For example, with 5 pages and position 4, submit
		// shows (outside answer mode), previous shows and next hides; at position 0, previous
		// hides.
		mPager.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

			@Override
			public void onSwitched(View view, int position) {
				mCurrentPage = position;
				// changes the display between pages
				if (mCurrentPage == (adapter.getCount() - 1) && !isAnswer) {
					mSubmitButton.setVisibility(ViewGroup.VISIBLE);
				} else {
					mSubmitButton.setVisibility(ViewGroup.GONE);
				}

				// previous page
				if (mCurrentPage > 0) {
					mPreviousPageButton.setVisibility(View.VISIBLE);
				} else {
					mPreviousPageButton.setVisibility(View.GONE);
				}

				// next page
				if (mCurrentPage < adapter.getCount() - 1) {
					mNextPageButton.setVisibility(View.VISIBLE);
				} else {
					mNextPageButton.setVisibility(View.GONE);
				}

			}
		});

		mIndicator.setBackgroundColor(Color.WHITE);
		mPreviousPageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.goPreviousPage();
			}
		});
		mNextPageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.goNextPage();
			}
		});

		// Types are matched exactly: "quzi", "survey", "test" and "answer". Any other value loads
		// nothing and leaves the dialog showing.
		progressDialog.show();
		if ("quzi".equals(type)) {
			isControled = bundle.getBoolean("is_controled");
			title_bar.setVisibility(View.VISIBLE);
			initQuziData(examID, examResult);
		} else if ("survey".equals(type)) {
			initSurveyData(examID, examResult);
		} else if ("test".equals(type)) {
			initData(examID, examResult);
		} else if ("answer".equals(type)) {
			initAnswerData(examID, examResult);
		}
		// The listener is attached after the load starts, but it reads topic, so it relies on the
		// data having arrived before the user can reach submit.
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isSend = true;

				// every question must be answered before submitting
				for (int i = 0; i < adapter.getCount(); i++) {
					if (QuestionEntity.QuestionType.FILL == topic.getQuestions().get(i).get_Type()) {
						if (topic.getQuestions().get(i).getSubAnswer() == null) {
							isSend = false;
						}
					} else if (QuestionEntity.QuestionType.SINGLE_CHOICE == topic
							.getQuestions().get(i).get_Type()
							|| QuestionEntity.QuestionType.MULTIPLE_CHOICE == topic
									.getQuestions().get(i).get_Type()) {
						if (topic.getQuestions().get(i).getOptions() != null) {
							boolean bChecked = false;

							for (OptionEntity oEntity : topic.getQuestions()
									.get(i).getOptions()) {
								if (oEntity.isChecked()) {
									bChecked = true;
									break;
								}
							}

							if (!bChecked) {
								isSend = false;
							}
						}
					}
				}

				// When all questions pass, the payload is built now and sent only after the user
				// confirms in the dialog; cancelling just closes the dialog.
				if (isSend) {
					ApplicationGikoo.setCurrentTestTopic(topic);
					if (isQuzi) {
						jsonArray = Tools.getList(topic);
					} else if (isExam || isSruvey) {
						jsonArray = Tools.getExamList(topic);
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							TestDetailActivity.this);

					builder.setTitle(R.string.submit_title);
					builder.setMessage(R.string.test_result_submit_tip);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									SendResult(jsonArray);
									dialog.dismiss();
								}
							});
					builder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});
					builder.show();
				} else {
					// A centred toast says some questions are still unanswered, and nothing is
					// sent.
					Toast toast = Toast.makeText(TestDetailActivity.this,
							getString(R.string.submit_test_tips),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

			}
		});
	}

	/**
	 * Posts {result id, answers} as JSON to the endpoint for the current mode. Exams and quizzes
	 * share the exam-result endpoint under the key "exam_result"; surveys use the survey endpoint
	 * and the key "survey_result". The answers themselves come from the caller.
	 */
	private void SendResult(JSONArray list) {
		progressDialog.show();
		if (isExam) {
			JSONObject object = new JSONObject();
			try {
				object.put("exam_result", resultID);
				object.put("answers", list);
				Trace.i("提交答案的参数："+object);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			ResourceManager.postGeneralData(
					ApplicationGikoo.GENERAL_URL + "quiz/learner/exam-result-detail/", object,
					new IResourceDownloadCallback() {

						@Override
						public void GetResourceCallback(Object json) {
							Trace.i("提交考试返回数据："+json);
							progressDialog.dismiss();
							JSONObject jsonObject = (JSONObject) json;
							if (jsonObject != null) {
								String detail = jsonObject.optString("detail");
								// Success is only a "detail" field equal to "Success". After the
								// branches, finish runs anyway, so the activity closes on success
								// or failure alike; only the toast differs.
								if ("Success".equals(detail)) {
									if (!ifAuto) {
										Toast.makeText(
												TestDetailActivity.this,
												R.string.test_result_submit_success,
												Toast.LENGTH_SHORT).show();
									}
									finish();
								}else {
									if (!ifAuto) {
										Toast.makeText(
												TestDetailActivity.this,
												R.string.test_result_submit_faild,
												Toast.LENGTH_SHORT).show();
									}
								}
								
							} else {
								Toast.makeText(TestDetailActivity.this,
										R.string.test_result_submit_faild,
										Toast.LENGTH_SHORT).show();
							}
							finish();
						}
					}, new IPostExtra() {

						@Override
						public void extraActions(HttpPost post) {
							// The token header is added only if a non-blank token is stored and
							// getLogoLogin is false. The GET requests below skip that login check.
							String token = Preference.getUserInfo(
									ApplicationGikoo.getActivityContext(), "token");
							if (token != null && !"".equals(token.trim())
									&& !ApplicationGikoo.getLogoLogin()) {
								Trace.i("mzw", "add Authorization token");
								post.addHeader("Authorization", "Token " + token);
							}
						}
					}, false, TestDetailActivity.this);
		} else if (isSruvey) {
			JSONObject object = new JSONObject();
			try {
				// Same shape as the exam post, but the result id goes under "survey_result".
				object.put("survey_result", resultID);
				object.put("answers", list);
				Trace.i("提交调查的参数："+object);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			ResourceManager.postGeneralData(
					ApplicationGikoo.GENERAL_URL + "survey/learner/survey/answers/", object,
					new IResourceDownloadCallback() {

						@Override
						public void GetResourceCallback(Object json) {
							Trace.i("提交考试返回数据："+json);
							progressDialog.dismiss();
							JSONObject jsonObject = (JSONObject) json;
							if (jsonObject != null) {
								String detail = jsonObject
										.optString("detail");
								// Survey toasts are shown even for a timer-triggered submit, since
								// this branch does not read ifAuto.
								if ("Success".equals(detail)) {
									Toast.makeText(
											TestDetailActivity.this,
											R.string.survey_result_submit_success,
											Toast.LENGTH_SHORT).show();
									finish();
								} else {
									Toast.makeText(
											TestDetailActivity.this,
											R.string.survey_result_submit_faild,
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(TestDetailActivity.this,
										R.string.survey_result_submit_faild,
										Toast.LENGTH_SHORT).show();
							}
							finish();
						}
					}, new IPostExtra() {

						@Override
						public void extraActions(HttpPost post) {
							String token = Preference.getUserInfo(
									ApplicationGikoo.getActivityContext(), "token");
							if (token != null && !"".equals(token.trim())
									&& !ApplicationGikoo.getLogoLogin()) {
								Trace.i("mzw", "add Authorization token");
								post.addHeader("Authorization", "Token " + token);
							}
						}
					}, false, TestDetailActivity.this);
		} else if (isQuzi) {
			JSONObject object = new JSONObject();
			try {
				// Quizzes reuse the exam-result endpoint and key, with quiz-specific toast texts.
				object.put("exam_result", resultID);
				object.put("answers", list);
				Trace.i("提交作业的参数："+object);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			ResourceManager.postGeneralData(
					ApplicationGikoo.GENERAL_URL + "quiz/learner/exam-result-detail/", object,
					new IResourceDownloadCallback() {

						@Override
						public void GetResourceCallback(Object json) {
							Trace.i("提交作业返回数据："+json);
							progressDialog.dismiss();
							JSONObject jsonObject = (JSONObject) json;
							if (jsonObject != null) {
								String detail = jsonObject.optString("detail");
								// Here ifAuto hides the success toast and the failure toast for a
								// null response, but not the failure toast for a non-Success
								// detail.
								if ("Success".equals(detail)) {
									if (!ifAuto) {
										Toast.makeText(
												TestDetailActivity.this,
												R.string.quzi_result_submit_success,
												Toast.LENGTH_SHORT).show();
									}
									finish();
								} else {
									Toast.makeText(TestDetailActivity.this,
											R.string.quzi_result_submit_faild,
											Toast.LENGTH_SHORT).show();
								}
							}else{
								if (!ifAuto) {
									Toast.makeText(TestDetailActivity.this,
											R.string.quzi_result_submit_faild,
											Toast.LENGTH_SHORT).show();
								}
								
							}
							finish();
						}
					}, new IPostExtra() {

						@Override
						public void extraActions(HttpPost post) {
							String token = Preference.getUserInfo(
									ApplicationGikoo.getActivityContext(), "token");
							if (token != null && !"".equals(token.trim())
									&& !ApplicationGikoo.getLogoLogin()) {
								Trace.i("mzw", "add Authorization token");
								post.addHeader("Authorization", "Token " + token);
							}
						}
					}, false, TestDetailActivity.this);
		}

	}

	/**
	 * Loads the graded answers for one exam and result. isAnswer is set before the request, so the
	 * back key can close the screen while it loads.
	 */
	private void initAnswerData(String examID, String examResult) {
		isAnswer = true;
		ResourceManager.getJSONObject(
				ApplicationGikoo.GENERAL_URL + "quiz/learner/exam/answer/" + examID + "/?exam_result="
						+ examResult, new IResourceDownloadCallback() {
					@Override
					public void GetResourceCallback(Object json) {
						Trace.i("获取考试答案： " + json);
						progressDialog.dismiss();
						JSONObject jsonObject = (JSONObject) json;
						String result = jsonObject.optString("result");
						// A response whose "result" field equals this fixed string is turned down:
						// a "not allowed" toast shows and the activity closes instead of showing
						// answers.
						if("-2147483648".equals(result)){
							Toast.makeText(TestDetailActivity.this, R.string.ansower_not_allowed, Toast.LENGTH_SHORT).show();
							finish();
						}else{
							// The whole response text is parsed again into a TestTopic by
							// Tools.json2TestTopic.
							topic = Tools.json2TestTopic(json.toString());
							handler.sendEmptyMessage(ANSWER);	
						}
						
					}
				}, new IGetExtra() {

					@Override
					public void extraActions(HttpGet get) {
						String token = Preference.getUserInfo(
								ApplicationGikoo.getActivityContext(), "token");
						if (token != null && !"".equals(token.trim())) {
							Trace.i("mzw", "add Authorization token");
								get.addHeader("Authorization", "Token " + token);
						}
					}
				}, false, TestDetailActivity.this);
	}

	/**
	 * Loads an exam's questions; the result id is kept for the later submit.
	 */
	private void initData(String examID, String examResult) {
		resultID = examResult;
		ResourceManager.getJSONObject(ApplicationGikoo.GENERAL_URL + "quiz/learner/exam/"
				+ examID + "/", new IResourceDownloadCallback() {
			@Override
			public void GetResourceCallback(Object json) {
				progressDialog.dismiss();
				Trace.i("mzw", "the question return === " + json);
				JSONObject jsonObject = (JSONObject) json;
				String result = jsonObject.optString("result");
				// The same rejection string as in the answer load ends the screen with a
				// load-failed toast.
				if("-2147483648".equals(result)){
					Toast.makeText(TestDetailActivity.this, R.string.test_content_fail, Toast.LENGTH_SHORT).show();
					finish();
				}else{
					topic = Tools.json2TestTopic(json.toString());
					handler.sendEmptyMessage(QUESTION_LIST);
				}
				
			}
		}, new IGetExtra() {

			@Override
			public void extraActions(HttpGet get) {
				String token = Preference.getUserInfo(
						ApplicationGikoo.getActivityContext(), "token");
				if (token != null && !"".equals(token.trim())) {
					Trace.i("mzw", "add Authorization token");
						get.addHeader("Authorization", "Token " + token);
				}
			}
		}, false, TestDetailActivity.this);
	}

	/**
	 * Loads a survey's questions; like initData it stops on the fixed result string and otherwise
	 * posts SURVEY_LIST.
	 */
	private void initSurveyData(String surveyID, String examResult) {
		resultID = examResult;
		ResourceManager.getJSONObject(ApplicationGikoo.GENERAL_URL
				+ "survey/learner/survey/questions/" + surveyID + "/",
				new IResourceDownloadCallback() {
					@Override
					public void GetResourceCallback(Object json) {
						progressDialog.dismiss();
						Trace.i("获取调查数据" + json);
						JSONObject jsonObject = (JSONObject) json;
						String result = jsonObject.optString("result");
						if("-2147483648".equals(result)){
							Toast.makeText(TestDetailActivity.this, R.string.test_content_fail, Toast.LENGTH_SHORT).show();
							finish();
						}else{
							topic = Tools.json2TestTopic(json.toString());
							handler.sendEmptyMessage(SURVEY_LIST);	
						}
						
					}
				}, new IGetExtra() {

					@Override
					public void extraActions(HttpGet get) {
						String token = Preference.getUserInfo(
								ApplicationGikoo.getActivityContext(), "token");
						if (token != null && !"".equals(token.trim())) {
							Trace.i("mzw", "add Authorization token");
								get.addHeader("Authorization", "Token " + token);
						}
					}
				}, false, TestDetailActivity.this);
	}

	/**
	 * Loads a quiz. Unlike the other loaders it has no check of the result field, and it also
	 * keeps the "detail" object for the title.
	 */
	private void initQuziData(String quziID, String examResult) {
		resultID = examResult;
		ResourceManager.getJSONObject(ApplicationGikoo.GENERAL_URL
				+ "quiz/learner/quiz-detail/" + quziID + "/",
				new IResourceDownloadCallback() {
					@Override
					public void GetResourceCallback(Object json) {
						progressDialog.dismiss();
						Trace.i("获取考试数据" + json);
						JSONObject jsonObject = (JSONObject) json;
						topic = Tools.json2TestTopic(json.toString());
						detail = jsonObject.optJSONObject("detail");
						handler.sendEmptyMessage(QUZI_LIST);
					}
				}, new IGetExtra() {

					@Override
					public void extraActions(HttpGet get) {
						String token = Preference.getUserInfo(
								ApplicationGikoo.getActivityContext(), "token");
						if (token != null && !"".equals(token.trim())) {
							Trace.i("mzw", "add Authorization token");
								get.addHeader("Authorization", "Token " + token);
						}
					}
				}, false, TestDetailActivity.this);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onFinish from firing after the screen is gone and submitting answers
		// from a destroyed activity.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

}
