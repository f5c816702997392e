package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

/**
 * Quiz detail table holds the detail of the quiz in the book.
 */
public class QuizDetail {

	public static final String _BOOK_ID = "book_id";

	/**
	 * Order of the question.
	 */
	public static final String _QUESTION_ORDER = "ques_order";

	/**
	 * Score for the question.
	 */
	public static final String _SCORE = "score";

	/**
	 * Quiz id.
	 */
	public static final String _QUIZID = "quiz_id";

	/**
	 * Percentage score.
	 */
	public static final String _PERCENTAGE_SCORE = "perScore";

	/**
	 * Time stamp.
	 */
	public static final String _TIME_STAMP = "timeStamp";

	public static final String _SAVED_ANSWER = "savedAns";

	/**
	 * CONTENT_URI hardcodes the authority while getUri uses EbookBaseColumns.AUTHORITY. If the two
	 * drift, they address different providers.
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.lexisnexisindia.LNknowlEdgeBooks.android.bsa/quizdetail");

	public static final String _TABLE_NAME = "quizdetail";

	public static Uri getUri(String quizId) {
		// quizId is appended unencoded as the last segment, for example .../quizdetail/7.
		return Uri.parse("content://"
				+ EbookBaseColumns.AUTHORITY
				+ "/quizdetail/" + quizId);
	}
}
