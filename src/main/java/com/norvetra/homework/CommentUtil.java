/*
 * Rebuilds a container with one row per comment, clearing earlier rows first. Voice comments get a
 * row with the author's name and a play view. Every other type gets a text row that joins the
 * colored author name, an optional reply target and the emoji-formatted content, with links
 * detected. When the comment's user id equals the current person's id, the comment's nickname is
 * overwritten and the row reports only long clicks. Other authors' rows report taps, and their
 * text rows also report long clicks.
 */
package com.norvetra.homework;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.base.model.MyPerson;
import com.norvetra.friendcircle.model.CommentType;
import com.norvetra.friendcircle.model.DynamicComment;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.CommentPlayView;
import com.norvetra.util.expression.EmojiUtil;
import com.ihimee.chs.R;

import java.util.List;

public class CommentUtil {

    public static void addComment(final Context context, final MyPerson person, LinearLayout commentLayout, final List<DynamicComment> commentList, final ICommentListener listener) {
        // Clearing first lets repeated calls rebuild the rows without stacking duplicates.
        commentLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < commentList.size(); i++) {
        	// Final so that each listener closure captures the comment of its own row.
        	final DynamicComment comment = commentList.get(i);
        	boolean myself = false;
        	// A match changes the comment object inside the caller's list by setting its nickname
        	// to the current person's.
        	if (comment.getUserID() == Integer.valueOf(person.getId())) {
                comment.setNickName(person.getNickName());
                myself = true;
            }
        	
            if (comment.getType() == CommentType.VOICE.type) {
                LinearLayout voiceLayout = (LinearLayout) inflater.inflate(R.layout.sns_timeline_comment_audio, null);
                TextView nickNameView = (TextView) voiceLayout.findViewById(R.id.nick_name);
                CommentPlayView playView = (CommentPlayView) voiceLayout.findViewById(R.id.comment_play_view);
                nickNameView.setText(comment.getNickName() + ":");
                
                playView.setInfo(comment.getVoiceDuration(), comment.getVoiceURL());
                
                commentLayout.addView(voiceLayout);
                
                if (myself) {
                    voiceLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onCommentOnLongClick(comment);
                            }
                            // Returning true consumes the long press, so no click fires after it.
                            return true;
                        }
                    });
                } else {
                	voiceLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onComment(comment);
                            }
                        }
                    });
                }
            } else {
                TextView textCommentView = (TextView) inflater.inflate(R.layout.sns_timeline_comment_text, null);
                textCommentView.setLinkTextColor(context.getResources().getColor(R.color.dynamic_nickname));
                // Linkify.ALL turns web addresses, emails, phone numbers and map addresses into
                // links, and LinkMovementMethod makes them clickable.
                textCommentView.setAutoLinkMask(Linkify.ALL);
                textCommentView.setMovementMethod(LinkMovementMethod.getInstance());

                SpannableStringBuilder textBuilder = new SpannableStringBuilder(comment.getNickName());
                // Colors only the nickname, from 0 to its length. A null nickname throws here.
                textBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dynamic_nickname)), 0, comment.getNickName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The reply part is added only for a positive reply user id. For names "A" and "B"
                // the text becomes A, the reply string, B, ": ", then the content, with A and B
                // colored.
                if (comment.getReplyUserId() > 0) {
                    textBuilder.append(context.getString(R.string.dynamic_reply_comment));
                    // The start offset is taken after the reply string, so only the replied-to
                    // name gets the color.
                    int startPoint = textBuilder.toString().length();
                    textBuilder.append(comment.getReplyUserName());
                    int endPoint = textBuilder.toString().length();
                    textBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dynamic_nickname)), startPoint, endPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
                textBuilder.append(": ");
                SpannableString msg = EmojiUtil.getInstance(context).formatTextEmoji(comment.getContent(), textCommentView.getTextSize());
                textBuilder.append(msg);
                textCommentView.setText(textBuilder);
                // Called after setText, once the full text, including detected links, is in place.
                Helper.removeUnderlines(textCommentView);
                
                if (myself) {
                    textCommentView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onCommentOnLongClick(comment);
                            }
                            return true;
                        }
                    });
                } else {
                	// Sends the same long-click callback as for the user's own comments, so the
                	// callback alone does not show authorship.
                	textCommentView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onCommentOnLongClick(comment);
                            }
                            return true;
                        }
                    });
                	textCommentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onComment(comment);
                            }
                        }
                    });
                }
                commentLayout.addView(textCommentView);
            }
        }
    }

    /**
     * onComment fires on a tap of another user's comment. onCommentOnLongClick fires on a long
     * press.
     */
    public interface ICommentListener {
        void onComment(DynamicComment comment);
        
        void onCommentOnLongClick(DynamicComment comment);
        
    }
}
