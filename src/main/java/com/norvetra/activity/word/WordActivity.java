/*
 * Shows the downloaded words of one study item, loaded from WordManager by the ID passed in the
 * Intent. Tapping a word opens its detail screen. Cards that have at least four options are
 * collected in cardList, and the top bar's right button steps through them with a WTemplate1
 * template. A correct answer advances to the next card after one second. Back first closes the
 * card view and only then finishes.
 */
package com.norvetra.activity.word;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvetra.activity.word.download.WordManager;
import com.norvetra.base.BaseActivity;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个学习项已下载的单词列表，点击单词打开单词详情；右上角“练习”逐个显示单词的练习卡（WTemplate1）
 */
public class WordActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final String WORD_ID = "WordId";

	private ListView listView;
	private final List<WordDetails> wordList = new ArrayList<WordDetails>();
	private WordAdapter adapter;
	private TopBar topBar;
	private View cardLayout;
	private WTemplate1 template;
	private final List<WordCard> cardList = new ArrayList<WordCard>();
	private int cardIndex;

	public static void startWordActivity(Context context, String id) {
		Intent intent = new Intent(context, WordActivity.class);
		intent.putExtra(WORD_ID, id);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word);
		topBar = (TopBar) findViewById(R.id.word_list_topbar);
		topBar.setTitle(getString(R.string.word_list_title));
		// The practice button stays hidden until at least one usable card exists or a practice run
		// ends.
		topBar.setRightVisible(false);
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
				// Practice always starts again from the first card.
				showCard(0);
			}

			@Override
			public void leftBtnClick() {
				onBackPressed();
			}
		});
		cardLayout = findViewById(R.id.word_card_layout);
		template = new WTemplate1(cardLayout);
		cardLayout.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.word_list_view);
		listView.setEmptyView(findViewById(R.id.empty_view));
		listView.setOnItemClickListener(this);
		adapter = new WordAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void main() {
		wordList.clear();
		// The list is cleared and refilled, so calling main again reloads the words instead of
		// appending duplicates.
		wordList.addAll(WordManager.getInstance().getWordList(getIntent().getStringExtra(WORD_ID)));
		adapter.notifyDataSetChanged();
		if (wordList.isEmpty()) {
			Helper.toast(this, R.string.no_content);
		}
		cardList.clear();
		for (WordDetails details : wordList) {
			// Only cards with at least four options are used, because a card with fewer cannot
			// fill the four-option template.
			if (details.getCard() != null && details.getCard().getOptionList() != null
					&& details.getCard().getOptionList().size() >= 4) {
				cardList.add(details.getCard());
			}
		}
		// Only the button text is set here, so the button still depends on setRightVisible
		// elsewhere to appear.
		if (!cardList.isEmpty()) {
			topBar.setRightBtnText(getString(R.string.word_practice));
		}
	}

	/**
	 * 显示第 index 张练习卡，全部做完回到单词列表
	 */
	private void showCard(int index) {
		// An index past the end means every card has been answered, so the card view closes and
		// the practice button comes back.
		if (index >= cardList.size()) {
			cardLayout.setVisibility(View.GONE);
			topBar.setRightVisible(true);
			Helper.toast(this, R.string.word_practice_finish);
			return;
		}
		// The index is saved so the delayed correct-answer callback knows which card comes next.
		cardIndex = index;
		topBar.setRightVisible(false);
		// The previous card's answer marker is hidden before the next card is bound.
		template.hideAnswerView();
		template.initValue(cardList.get(index), cardListener);
	}

	private final WordCardListener cardListener = new WordCardListener() {
		@Override
		public void onAnswerCorrect(WordCard wordCard) {
			Helper.toast(WordActivity.this, R.string.word_answer_correct);
			// The next card appears 1000 ms later, which leaves time for the toast. A wrong answer
			// does not advance.
			cardLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					showCard(cardIndex + 1);
				}
			}, 1000);
		}

		@Override
		public void onAnswerError(WordCard wordCard) {
			Helper.toast(WordActivity.this, R.string.word_answer_error);
		}
	};

	@Override
	public void onBackPressed() {
		// While a card is showing, Back only closes the card view and keeps the activity open.
		if (cardLayout.getVisibility() == View.VISIBLE) {
			cardLayout.setVisibility(View.GONE);
			topBar.setRightVisible(true);
		} else {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, WordDetailsActivity.class);
		intent.putExtra(WordDetailsActivity.WORD_DETAILS, wordList.get(position));
		startActivity(intent);
	}

	private class WordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return wordList.size();
		}

		@Override
		public Object getItem(int position) {
			return wordList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.word_list_item, parent, false);
			}
			WordItem word = wordList.get(position).getWord();
			TextView contentView = (TextView) convertView.findViewById(R.id.word_content);
			TextView definitionView = (TextView) convertView.findViewById(R.id.word_definition);
			// A details entry without a word shows empty text instead of failing.
			contentView.setText(word == null ? "" : word.getContent());
			definitionView.setText(word == null ? "" : word.getDefinition());
			return convertView;
		}
	}
}
