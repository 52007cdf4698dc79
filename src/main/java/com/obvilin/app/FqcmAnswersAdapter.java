/*
 * Renders each quiz answer as a centered TextView inside a row's answer container, and turns
 * segments between dollar signs into inline images. Those images are GIF assets whose names are
 * MD5 hashes of the normalized formula text. getView reuses or inflates the row and rebuilds its
 * text from the answer's HTML label. In correction mode it also colors or hides the container
 * according to the answer's flags. hideView gets a row view, building one through getView if none
 * is given, and hands it to the activity with its fadeOut animation, while md5 supplies the asset
 * names getView opens.
 */
package com.obvilin.app;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class FqcmAnswersAdapter extends ArrayAdapter<FqcmAnswer> {

	/**
	 * list of currents answers in array type
	 */
	private ArrayList<FqcmAnswer> fqcmAnswers;

	/**
	 * reference to the main activity
	 */
	private MainActivity main;

	/**
	 * indicate if the next view need to make pop/out
	 */
	public Boolean forHideView = false;

	/**
	 * imageLoader
	 */
	public ImageLoader imageLoader;

	/**
	 * @param tag
	 * @param context
	 * @param resource
	 */
	public FqcmAnswersAdapter(String tag, MainActivity context,
			int resource, ArrayList<FqcmAnswer> fqcmAnswers) {

		// ArrayAdapter keeps this same list, so the adapter's count and the indexes used on
		// fqcmAnswers in getView stay in step.
		super(context, resource, fqcmAnswers);

		this.fqcmAnswers = fqcmAnswers;
		this.main        = context;

		imageLoader = ImageLoader.getInstance(this.main);
	}

	/**
	 * Md5 method for get uniq file name for latex formuls
	 *
	 * @param in
	 * @return
	 */
	public static final String md5(final String in) {
		// Hashes the string's bytes in the platform default charset and writes each of the 16
		// digest bytes as two lowercase hex digits, giving 32 characters; if MD5 is unavailable it
		// returns an empty string.
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(in.getBytes());
			byte[] a = digest.digest();
			int len = a.length;
			StringBuilder sb = new StringBuilder(len << 1);
			for (int i = 0; i < len; i++) {
				// Masking before shifting keeps a negative byte's sign out of the digit: byte 0xAB
				// is -85, yet (0xAB & 0xf0) >> 4 gives 10, written as a, and 0xAB & 0x0f gives 11,
				// written as b.
				sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
				sb.append(Character.forDigit(a[i] & 0x0f, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Hide the view in question with pop/out animation
	 *
	 * @param position
	 * @param answerConvertView
	 * @param parent
	 */
	public void hideView(int position, View answerConvertView, ViewGroup parent) {

		// When there is no row to animate, one is built from this position's data, with
		// forHideView set to true first.
		if (answerConvertView == null) {

			this.forHideView = true;
			answerConvertView = this.getView(position, answerConvertView,
					parent);
		}

		// The fadeOut animation is handed to the activity's setDelayAnim with zero for both
		// trailing arguments.
		main.setDelayAnim(answerConvertView, main.getAnim("fadeOut"), 0, 0);
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View answerConvertView, ViewGroup parent) {

		FqcmAnswer fqcmAnswer = this.fqcmAnswers.get(position);

		// Rows are recycled: only a null convertView inflates fqcm_answer_item, otherwise the
		// passed view is refilled.
		if (answerConvertView == null) {

			LayoutInflater answerVi = (LayoutInflater) main
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			answerConvertView = answerVi.inflate(R.layout.fqcm_answer_item,
					null);
		}

		if (fqcmAnswer != null) {

			LinearLayout answerContainer = (LinearLayout) answerConvertView
					.findViewById(R.id.answer_container);
			// A recycled row still holds the TextView added on its previous use, so the container
			// is emptied before a new one is added below.
			answerContainer.removeAllViewsInLayout();

			// Html.fromHtml reduces the label's markup to plain text, so the dollar-sign scan and
			// span offsets below count displayed characters.
			String tmpAnswer = Html.fromHtml(fqcmAnswer.getLibelle().trim())
					.toString();

			// For debug
			System.out.println("DEBUG => tmpAnswer ==>" + tmpAnswer);

			// Get assets
			AssetManager am = main.getAssets();

			final TextView textView = new TextView(main);
			textView.setTextSize(18);
			textView.setTypeface(main.roboto);
			textView.getPaint().setSubpixelText(true);
			textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// Text size is in sp, while this padding is in raw pixels and does not scale with
			// density.
			textView.setPadding(50, 20, 50, 20);

			// Check if current answer has latex formuls
			if (tmpAnswer.contains("$")) {

				SpannableString content = new SpannableString(tmpAnswer);

				Boolean add = false;
				Boolean gate = false;
				int start = 0,
					countWords = 0;
				// Splitting on dollar signs puts text at even indexes and formulas at odd ones: "a
				// $x^2$ b" gives "a ", "x^2", " b"; String.split drops trailing empty parts, so
				// "$x$" gives "" and "x".
				String[] ifText = tmpAnswer.split("\\$");

				// Create file path for each formuls
				for (String word : ifText) {

					countWords++;

					// Parts alternate between plain text and formulas
					if (countWords != 1) {
						add = (add) ? false : true;
						gate = add;
					}

					String latexFileName = "";

					if (gate) {
						try {
							word.getBytes("UTF-8");
						} catch (UnsupportedEncodingException e2) {

							e2.printStackTrace();
						}

						try {
							// Backslashes, the latexuser attribute text and spaces are removed
							// before hashing, so the same formula written with different spacing
							// maps to the same asset name.
							latexFileName = word.replaceAll("\\\\", "");
							latexFileName = latexFileName.replaceAll("=\"latexuser\"", "");
							latexFileName = latexFileName.replaceAll(" ", "");
							latexFileName = md5(latexFileName);

							// Create drawable for each formulas
							InputStream latexStream = am.open("Latex/" + latexFileName + ".gif");
							android.graphics.drawable.Drawable d = Drawable.createFromStream(
									latexStream, null);
							latexStream.close();

							// The height basis is 35, or the image's own height when larger, plus
							// 10; both sides are then scaled by half the density, the width
							// keeping the aspect ratio. A 100x20 image at density 2 gets basis 45
							// and bounds 225 by 45.
							int drawDeptH 				= 35;
							float drawableDeptHByDensit = drawDeptH;

							if (d.getIntrinsicHeight() > 35) {

								drawableDeptHByDensit = d.getIntrinsicHeight();
							}

							// Some formulas need a bit more space
							drawableDeptHByDensit = (drawableDeptHByDensit + 10);

							// Set drawbable dimensions
							d.setBounds(0,
										0,
										(int) (((float) d.getIntrinsicWidth() / d.getIntrinsicHeight()) * drawableDeptHByDensit * (main.getResources().getDisplayMetrics().density / 2)),
										(int) (drawableDeptHByDensit * (main.getResources().getDisplayMetrics().density / 2)));

							// Load drawable in Image span
							ImageSpan imagespan = new ImageSpan(d,
									DynamicDrawableSpan.ALIGN_BOTTOM);

							// The span covers the formula plus its opening and closing dollar
							// signs: in "a $x^2$ b" start is 2 and endIndex 2 + 3 + 2 = 7, so
							// "$x^2$" is drawn as the image.
							int endIndex = (start + word.length()) + 2;

							// Check Dimension errors
							if ((content.length() - 1) < endIndex) {

								endIndex = content.length();
							}

							// Set the span on the content answer
							content.setSpan(imagespan, start, endIndex, 0);

						} catch (IOException e) {

							e.printStackTrace();
						}

						// Adding the formula length plus its two dollar signs leaves start on the
						// first character of the next text part.
						start = (start + word.length()) + 2;

					} else {

						// Text parts carry no delimiters of their own, so only their length is
						// added.
						start = (start + word.length());
					}
				}

				textView.setText(content, TextView.BufferType.SPANNABLE);

			} else {

				// For debug
				System.out.println("DEBUG => tmpAnswer ==>" + Html.fromHtml(tmpAnswer).toString());

				// Literal backslash-n and backslash-t sequences are removed before lone
				// backslashes, since stripping backslashes first would leave stray n and t letters
				// in the text.
				textView.setText(Html.fromHtml(tmpAnswer).toString().replace("\\n", "")
						.replace("\\t", "")
						.replace("\\", ""));

				// For debug
				System.out.println("DEBUG => tmpAnswer ==>" + Html.fromHtml(tmpAnswer).toString()
						.replace("\\", ""));
			}

			textView.setGravity(Gravity.CENTER);
			// The position-based tag lets the TextView be looked up by position.
			textView.setTag("answeritem" + position);

			answerContainer.addView(textView);

			// Color here view state for good or wrong
			if (main.modeCorrection) {

				if (fqcmAnswer.getMTrue() == 1) {

					answerContainer.setVisibility(View.VISIBLE);
					answerContainer.setBackgroundResource(R.drawable.corner_answer_good);

				} else if (fqcmAnswer.getIsTrue() == 2) {

					answerContainer.setVisibility(View.VISIBLE);
					answerContainer.setBackgroundResource(R.drawable.corner_answer_nogood);

				} else {

					answerContainer.setVisibility(View.GONE);
				}
			}
		}

		// Only correction mode enables the row; otherwise its enabled state is whatever the view
		// already had.
		if (main.modeCorrection) {

			answerConvertView.setEnabled(true);
		}

		return answerConvertView;
	}

}
