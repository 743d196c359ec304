/*
 * All sharing goes through one private helper. Each public method takes the title and id from its
 * item. share sends them, together with the web URL from Tools.getNewsHtmlUrl, through a system
 * ACTION_SEND chooser.
 */
package com.garlevel.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garlevel.domain.NewsPub;
import com.garlevel.person.PeopleNews;
import com.garlevel.szb.Article;

/**
 * 分享：标题和网页版地址交给系统的分享选择框（silent、platform 不使用）
 */
public class ShareTools {

	public void showShare(boolean silent, String platform, Context context, NewsPub news) {
		share(context, news.getTitle(), news.getId());
	}

	public void showSharePoepleNews(boolean silent, String platform, Context context, PeopleNews news) {
		share(context, news.getTitle(), news.getId());
	}

	public void showShareArticle(Context context, Article article) {
		share(context, article.getTitle(), article.getId());
	}

	private void share(Context context, String title, int id) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The text is the title, a space, and the web URL, so targets that ignore the subject
		// still get both.
		intent.putExtra(Intent.EXTRA_TEXT, title + " " + Tools.getNewsHtmlUrl(id));
		Intent chooser = Intent.createChooser(intent, "分享到");
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// is not an Activity; without it startActivity throws.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
