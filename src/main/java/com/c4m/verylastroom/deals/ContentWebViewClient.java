/*
 * Web view client for HtmlContentFragment that shows the fragment's progress bar while a page
 * loads and takes over every link. Mailto links become an ACTION_SEND intent started from the
 * fragment, after which the page reloads. Any other URL loads in the same web view.
 */
package com.c4m.verylastroom.deals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ContentWebViewClient extends WebViewClient
{
	final HtmlContentFragment fragment;

	ContentWebViewClient(HtmlContentFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		// Reads progressBar straight from the fragment, so onCreateView must have bound it before
		// any page starts.
		fragment.progressBar.setVisibility(View.GONE);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);
		fragment.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// mailto links open a mail app instead of loading in the web view
		if (url.startsWith("mailto:"))
		{
			MailTo mt = MailTo.parse(url);
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("plain/text");
			i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject());
			i.putExtra(android.content.Intent.EXTRA_TEXT, mt.getBody());
			fragment.startActivity(i);
			view.reload();
		}
		else
			view.loadUrl(url);
		// True tells the WebView the link was handled here, by the mail intent or by loadUrl.
		return true;
	}
}
