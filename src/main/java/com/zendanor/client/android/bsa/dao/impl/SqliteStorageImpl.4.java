package com.zendanor.client.android.bsa.dao.impl;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.CopyCountData;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;
import com.zendanor.client.android.bsa.dao.model.ShelfToBook;
import com.zendanor.client.android.bsa.dao.model.ShelfToBookMapping;
import com.zendanor.client.android.bsa.provider.Bookshelfs;
import com.zendanor.client.android.bsa.provider.Catalogs;
import com.zendanor.client.android.bsa.provider.Categories;
import com.zendanor.client.android.bsa.provider.IpefToBook;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage backed mainly by the content provider through the resolver. Batched writes go through
 * applyBatch on the provider authority, and copy configuration is written directly through
 * SQLiteDatabase.
 */
public class SqliteStorageImpl implements Storage {

	private Context mContext;

	private SQLiteDatabase db;

	private ContentResolver resolver;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zendanor.client.android.bsa.dao.Storage#addCategories(java.util.List)
	 */
	@Override
	public int addCategories(List<Category> categories) {
		if (Logger.isDebugLevel())
			Logger.debug(getClass(), "addCategories() - ");
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		for (Category category : categories) {
			final String WHERE_CLAUSE_CATEOGRY = "categories" + " LIKE " + "%\""
					+ category.getId() + "\"%";
			// The query has no selection, so a category is queued whenever the bookshelf table
			// holds any row at all. With an empty table or a null cursor, nothing is queued for
			// that category.
			Cursor temp = resolver.query(Bookshelfs.CONTENT_URI, null, null,
					null, null);
			if (temp != null) {
				if (temp.getCount() > 0) {
					Builder builder2 = ContentProviderOperation
							.newInsert(Categories.CONTENT_URI);
					builder2.withValues(getCategory(category));
					ops.add(builder2.build());
					// The cursor is closed before continue so that it is released on both paths.
					temp.close();
					continue;
				}
				temp.close();
			}
			Log.i("where condition", " category condition "
					+ WHERE_CLAUSE_CATEOGRY);

		}
		// An empty ops list skips applyBatch. A failed batch is only printed, and the method still
		// returns 0.
		if (!ops.isEmpty()) {
			try {
				resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa",
					ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zendanor.client.android.bsa.dao.Storage#addCategory(com.zendanor.
	 * client .android.bsa.dao.model.Category)
	 */
	@Override
	public int addCategory(Category category) {

		ContentValues values = getCategory(category);
		Uri uri = resolver.insert(Bookshelfs.CONTENT_URI,
				values);
		// The row id parsed from the returned URI is narrowed to int.
		return (int) ContentUris.parseId(uri);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zendanor.client.android.bsa.dao.Storage#addCatlogBook(com.zendanor
	 * .client.android.bsa.dao.model.CatalogItem)
	 */
	@Override
	public int addCatlogBook(CatalogItem item) {

		ContentValues values = getEBook(item);
		Uri uri = resolver.insert(Catalogs.CONTENT_URI,
				values);
		return (int) ContentUris.parseId(uri);
	}

	/**
	 * Inserts new books into the catalog table, together with their extras,
	 * and updates the books that are already there.
	 */
	@Override
	public int addCatlogBooks(List<CatalogItem> catalog) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		for (CatalogItem item : catalog) {

			// The lookup runs before any queued operation is applied, so rows queued for insert
			// earlier in this same list are not yet visible to it.
			CatalogItem item2 = getCatalogItemFromCatalogTable(item.getId());
			if (item2 == null) {
				Builder builder = ContentProviderOperation.newInsert(Catalogs.CONTENT_URI);
				builder.withValues(getEBook(item));
				ops.add(builder.build());
				// The extras' operations are appended after the catalog insert, so they run after
				// it within the same batch.
				insertExtras(item, ops);
			} else {
				Builder builder = ContentProviderOperation.newUpdate(Catalogs.CONTENT_URI);
				// item3 is used only for its id. The written values come from the incoming item.
				CatalogItem item3 = updateContentValuesCatalogItem(item2, item);
				builder.withSelection("_id" + "=?",
						new String[] { String.valueOf(item3.getId()) });
				builder.withValues(getEBookUpdatedValues(item));
				ops.add(builder.build());

			}
		}

		if (!ops.isEmpty()) {
			try {
				resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa",
						ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	@Override
	public int addCopyData(CopyCountData copydatavalue) {
		try {
			System.out.println("copydatavalue data" + copydatavalue);
			ContentValues values = getAddCopyValues(copydatavalue);
			// The database is opened lazily from the helper's shared instance on first use.
			if (db == null) {
				db = SQLLiteHelper.getInstance(mContext).getDB();
			}
			// The empty where clause updates every row, so this table is kept as one shared
			// configuration row: an insert happens only when the update touched nothing, which
			// means the table was empty. Any exception is printed and swallowed, and 0 is always
			// returned.
			long updateval = db.update("accountcopyconfiguration",
					values, "", null);
			if (updateval == 0) {
				long val = db.insert("accountcopyconfiguration", null,
						values);
				System.out.println("copydatavalue db inside if" + val);
			}
			System.out.println("copydatavalue db outside if" + updateval);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public int addEpubSelection(EpubSelectionItem item) {
		ContentValues values = getContentValuesFromEpubSelectionItems(item);
		Uri uri = resolver.insert(EpubSelections.CONTENT_URI,
				values);
		return (int) ContentUris.parseId(uri);
	}

	@Override
	public ContentProviderResult[] addEpubSelectionsViaSync(
			List<EpubSelectionItem> selections) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		EpubSelectionItem selectionItem = null;

		for (int i = 0; selections != null && i < selections.size(); i++) {
			selectionItem = null;
			int type = selections.get(i).getSelectionType();
			// Type 4 items are matched per book through getLastReadSyncPage rather than per
			// selection, so a book has at most one such match.
			if (type != 4) {
				selectionItem = getEpubItemfromTableForSync(
						selections.get(i), type);
			} else {
				selectionItem = getLastReadSyncPage(selections.get(i)
						.getBookId());
			}
			// Only unmatched selections are inserted. Rows that already exist are left unchanged.
			if (selectionItem == null) {
				Builder builder = ContentProviderOperation
						.newInsert(EpubSelections.CONTENT_URI);
				ContentValues values = getContentValuesFromEpubSelectionItems(selections
						.get(i));
				builder.withValues(values);
				ops.add(builder.build());
			}
		}
		ContentProviderResult[] result = null;
		if (!ops.isEmpty()) {
			try {
				result = resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa",
						ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		// Null when there was nothing to insert or the batch threw.
		return result;
	}

	@Override
	public int addImageShelf(ArrayList<ContentProviderOperation> ops) {
		if (Logger.isDebugLevel())
			Logger.debug(getClass(), "addImageShelf() - ");
		ContentProviderResult[] result = null;
		if (!ops.isEmpty()) {
			try {
				result = resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa",
						ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		// Returns the number of applied operations, or 0 for an empty list or a failed batch.
		return result != null && result.length > 0 ? result.length : 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zendanor.client.android.bsa.dao.Storage#addIpeftoBook(java.lang.
	 * String, java.lang.String, java.lang.String)
	 */
	@Override
	public int addIpeftoBook(String book_id, String preentitlementfileurl,
			String SiteCode) {
		// This is an upsert keyed on book_id: it updates when the id is already mapped and inserts
		// otherwise. The update path returns a row count, and the insert path returns the new row
		// id.
		boolean retval = isipeftobookidexists(book_id);
		ContentValues values = new ContentValues();
		values.put("book_id", book_id);
		values.put("preentitlementfileURL", preentitlementfileurl);
		values.put("siteCode", SiteCode);
		if (retval) {
			final String WHERE_CLAUSE_BOOKID = "book_id" + "=?";
			return resolver.update(IpefToBook.CONTENT_URI,
					values, WHERE_CLAUSE_BOOKID,
					new String[] { String.valueOf(book_id) });

		} else {
			return (int) ContentUris.parseId(resolver.insert(IpefToBook.CONTENT_URI,
					values));
		}
	}

	@Override
	public int addMappingToShelfToBookTable(ShelfToBookMapping item) {

		final ContentValues values = getContentValuesFromMapping(item);
		Uri uri = resolver.insert(ShelfToBook.CONTENT_URI,
				values);
		return (int) ContentUris.parseId(uri);
	}

	@Override
	public ContentProviderResult[] addPdfBookMarkViaSync(
			List<EpubSelectionItem> bookMarks) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		EpubSelectionItem selectionItem = null;

		for (int i = 0; bookMarks != null && i < bookMarks.size(); i++) {
			selectionItem = null;
			int type = bookMarks.get(i).getSelectionType();

			if (type != 4) {
				selectionItem = getPdfItemfromTableForSync(
						bookMarks.get(i), type);
			} else {
				selectionItem = getLastReadSyncPage(bookMarks.get(i)
						.getBookId());
			}

			if (selectionItem == null) {
				// Matching falls back in this order: the pdfSelectionId lookup, then the page
				// lookup, then a queued insert. An item without a pdfSelectionId is always
				// inserted.
				if (bookMarks.get(i).getPdfSelectionId() != null) {
					EpubSelectionItem selectionItem2 = getPdfItemfromTable(bookMarks
							.get(i));
					if (selectionItem2 != null) {

						ContentValues values = new ContentValues();
						values.put("serverId",
								bookMarks.get(i).getServerId());
						values.put("updated", "1");
						String WHERE_PDFSELECTIONID = "pdfSelectionId" + " = ?";
						// This update goes straight to the resolver, not into ops, so it is
						// applied at once, before the queued inserts, and is not undone if the
						// later batch fails.
						resolver.update(
								EpubSelections.CONTENT_URI,
								values, WHERE_PDFSELECTIONID,
								new String[] { String.valueOf(selectionItem2
										.getPdfSelectionId()) });
					} else {
						// Match the page with or without the "Page " prefix
						selectionItem2 = getBookmarkViaPage(bookMarks.get(i));
						if (selectionItem2 != null) {
							ContentValues values = new ContentValues();
							values.put("serverId", bookMarks.get(i)
									.getServerId());
							values.put("updated", "1");
							values.put("pdfSelectionId",
									selectionItem2.getPdfSelectionId());
							// The first argument carries the "Page " prefix and the second is the
							// bare value, so a stored "Page 12" and a stored "12" both match page
							// 12.
							String WHERE_CASEINSENSITIVE_PAGEDISPLAY = "pageDisplayNo"
									+ "=? OR "
									+ "pageDisplayNo"
									+ "=?";
							resolver.update(
									EpubSelections.CONTENT_URI,
									values, WHERE_CASEINSENSITIVE_PAGEDISPLAY,
									new String[] {
											"Page " + selectionItem2.getPageDisplayNo(),
											String.valueOf(selectionItem2.getPageDisplayNo()) });
						} else {
							Builder builder = ContentProviderOperation
									.newInsert(EpubSelections.CONTENT_URI);
							ContentValues values = getPdfContentValues(bookMarks
									.get(i));
							builder.withValues(values);
							ops.add(builder.build());
						}
					}
				} else {
					Builder builder = ContentProviderOperation
							.newInsert(EpubSelections.CONTENT_URI);
					ContentValues values = getPdfContentValues(bookMarks
							.get(i));
					builder.withValues(values);
					ops.add(builder.build());
				}
			} else {
				Log.d("SqliteStorageImpl", " server id  exist in database");
			}
		}
		ContentProviderResult[] result = null;
		if (!ops.isEmpty()) {
			try {
				result = resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa",
						ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public int addPdfHighLightAnnotation(EpubSelectionItem pdfItemViaSquare) {
		String WHERE_CLAUSE_CATEOGRY = isAnnotationExists(pdfItemViaSquare);
		// isAnnotationExists returns the literal "empty" when there is no match. Any other value
		// is used as the raw where clause with no bound arguments.
		if (!WHERE_CLAUSE_CATEOGRY.equals("empty")) {
			ContentValues values = new ContentValues();
			values.put("selectionColor",
					pdfItemViaSquare.getSelectionColor());
			values.put("pdfSelectionId",
					pdfItemViaSquare.getPdfSelectionId());
			values.put("updated", pdfItemViaSquare.getUpdated());
			values.put("status",
					pdfItemViaSquare.getStatus());
			values.put("xfdf", pdfItemViaSquare.getXfdf());
			return resolver.update(
					EpubSelections.CONTENT_URI, values,
					WHERE_CLAUSE_CATEOGRY, null);
		} else {
			// A new annotation is stored with serverId "0".
			ContentValues highlightValues = getPdfHighLightContentValues(pdfItemViaSquare);
			highlightValues.put("serverId", "0");
			Uri uri = resolver.insert(EpubSelections.CONTENT_URI,
					highlightValues);
			return (int) ContentUris.parseId(uri);
		}
	}

	@Override
	public ContentProviderResult[] addPdfHighLightsViaSync(
			List<EpubSelectionItem> highLights) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		EpubSelectionItem selectionItem = null;

		for (int i = 0; highLights != null && i < highLights.size(); i++) {
			selectionItem = null;
			int type = highLights.get(i).getSelectionType();

			if (type != 4) {
				Log.d("xxxxxxxxxxxx", "getPdfItemfromTableForSync 1");
				selectionItem = getPdfItemfromTableForSync(
						highLights.get(i), type);
			} else {
				Log.d("xxxxxxxxxxxx", "getLastReadSyncPage 2");
				selectionItem = getLastReadSyncPage(highLights.get(i)
						.getBookId());
				// A type 4 item takes the selectionId of the book's existing last-read row and is
				// written immediately, and it then counts as already present.
				if (selectionItem != null) {
					highLights.get(i).setSelectionId(
							selectionItem.getSelectionId());
					updateEpubSelection(highLights.get(i));
				}
			}
			// When no sync match exists, matching tries pdfSelectionId first, then selectionTagId.
			// On either hit, only serverId and updated are written. Only an item matching neither
			// is queued for insert.
			if (selectionItem == null) {
				Log.d("SqliteStorageImpl", "server id is zero");
				EpubSelectionItem selectionItem2 = null;
				Log.d("xxxxxxxxxxxx", "getPdfItemfromTable 3 ");
				selectionItem2 = getPdfItemfromTable(highLights.get(i));
				if (selectionItem2 != null) {
					Log.d("SqliteStorageImpl", "server id is zero 1");
					ContentValues values = new ContentValues();
					values.put("serverId",
							highLights.get(i).getServerId());
					values.put("updated", "1");
					String WHERE_PDFSELECTIONID = "pdfSelectionId" + " = ?";
					resolver.update(
							EpubSelections.CONTENT_URI, values,
							WHERE_PDFSELECTIONID,
							new String[] { String.valueOf(selectionItem2
									.getPdfSelectionId()) });
				} else {
					Log.d("SqliteStorageImpl", "server id is zero 2");
					EpubSelectionItem selectionItem3 = null;
					selectionItem3 = getPdfItemSelectionTagId(highLights
							.get(i));
					if (selectionItem3 != null) {
						Log.d("SqliteStorageImpl", "server id is zero 2 1");
						ContentValues values = new ContentValues();
						values.put("serverId",
								highLights.get(i).getServerId());
						values.put("updated", "1");
						String WHERE_SELECTIONTAGID = "selectionTagId" + " = ?";
						resolver.update(
								EpubSelections.CONTENT_URI, values,
								WHERE_SELECTIONTAGID,
								new String[] { String.valueOf(selectionItem3
										.getSelectionTagId()) });
					} else {
						Log.d("SqliteStorageImpl", "server id is zero 2 2");
						Builder builder = ContentProviderOperation
								.newInsert(EpubSelections.CONTENT_URI);
						ContentValues values = getPdfContentValues(highLights
								.get(i));
						builder.withValues(values);
						ops.add(builder.build());
					}

				}

			} else {
				Log.d("xxxxxxxxxxxx", "getPdfItemfromTable 4");
				Log.d("SqliteStorageImpl", "server id is not");
				int selectionType = selectionItem.getSelectionType();
				if (selectionType == 4) {
					Log.i("SqliteStorageImpl", "It is not notes/highlight");
				}
			}
		}

		ContentProviderResult[] result = null;

		if (!ops.isEmpty()) {
			try {
				result = resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa",
						ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public int addPdfNotesAnnotation(EpubSelectionItem pdfItemViaNotes) {
		String WHERE_CLAUSE_CATEOGRY = isNoteAnnotationExists(pdfItemViaNotes);
		// Same "empty" sentinel convention as the highlight path. Otherwise the returned text is
		// the raw where clause.
		if (!WHERE_CLAUSE_CATEOGRY.equals("empty")) {
			ContentValues values = new ContentValues();
			values.put("selectionDisplayText",
					pdfItemViaNotes.getSelectionDisplayText());
			values.put("selectionColor",
					pdfItemViaNotes.getSelectionColor());
			values.put("pdfSelectionId",
					pdfItemViaNotes.getPdfSelectionId());
			values.put("updated", pdfItemViaNotes.getUpdated());
			values.put("status",
					pdfItemViaNotes.getStatus());
			values.put("xfdf", pdfItemViaNotes.getXfdf());
			return resolver.update(
					EpubSelections.CONTENT_URI, values,
					WHERE_CLAUSE_CATEOGRY, null);
		} else {
			ContentValues notesValues = getPdfHighLightContentValues(pdfItemViaNotes);
			notesValues.put("serverId", "0");
			Uri uri = resolver.insert(EpubSelections.CONTENT_URI,
					notesValues);
			return (int) ContentUris.parseId(uri);
		}
	}

	@Override
	public ContentProviderResult[] addPdfNotesViaSync(
			List<EpubSelectionItem> highLights) {
		// highLights must not be null: it is dereferenced here and in the loop, unlike the sibling
		// sync methods that check for null.
		Log.d("xxxxxxxxxxxx", " NOTES " + highLights.toString());
		Log.d("xxxxxxxxxxxx", "ADDING NOTES ");
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		EpubSelectionItem selectionItem = null;

		for (int i = 0; i < highLights.size(); i++) {
			selectionItem = null;
			int type = highLights.get(i).getSelectionType();

			if (type != 4) {
				Log.d("xxxxxxxxxxxx", "getPdfItemfromTableForSync 1");
				selectionItem = getPdfItemfromTableForSync(
						highLights.get(i), type);
			} else {
				Log.d("xxxxxxxxxxxx", "getLastReadSyncPage 2");
				selectionItem = getLastReadSyncPage(highLights.get(i)
						.getBookId());
				if (selectionItem != null) {
					highLights.get(i).setSelectionId(
							selectionItem.getSelectionId());
					updateEpubSelection(highLights.get(i));
				}
			}
			// The lookup chain is the same as in addPdfHighLightsViaSync: pdfSelectionId, then
			// selectionTagId, then a queued insert.
			if (selectionItem == null) {
				Log.d("SqliteStorageImpl", "server id is zero");
				EpubSelectionItem selectionItem2 = null;
				Log.d("xxxxxxxxxxxx", "getPdfItemfromTable 3 ");
				selectionItem2 = getPdfItemfromTable(highLights.get(i));
				if (selectionItem2 != null) {
					Log.d("SqliteStorageImpl", "server id is zero 1");
					ContentValues values = new ContentValues();
					values.put("serverId",
							highLights.get(i).getServerId());
					values.put("updated", "1");
					String WHERE_PDFSELECTIONID = "pdfSelectionId" + " = ?";
					resolver.update(
							EpubSelections.CONTENT_URI, values,
							WHERE_PDFSELECTIONID,
							new String[] { String.valueOf(selectionItem2
									.getPdfSelectionId()) });
				} else {
					Log.d("SqliteStorageImpl", "server id is zero 2");
					EpubSelectionItem selectionItem3 = null;
					selectionItem3 = getPdfItemSelectionTagId(highLights
							.get(i));
					if (selectionItem3 != null) {
						Log.d("SqliteStorageImpl", "server id is zero 2 1");
						ContentValues values = new ContentValues();
						values.put("serverId",
								highLights.get(i).getServerId());
						values.put("updated", "1");
						String WHERE_SELECTIONTAGID = "selectionTagId" + " = ?";
						resolver.update(
								EpubSelections.CONTENT_URI, values,
								WHERE_SELECTIONTAGID,
								new String[] { String.valueOf(selectionItem3
										.getSelectionTagId()) });
					} else {
						Log.d("SqliteStorageImpl", "server id is zero 2 2");
						Builder builder = ContentProviderOperation
								.newInsert(EpubSelections.CONTENT_URI);
						ContentValues values = getPdfContentValues(highLights
								.get(i));
						builder.withValues(values);
						ops.add(builder.build());
					}

				}

			} else {
				Log.d("xxxxxxxxxxxx", "getPdfItemfromTable 4");
				Log.d("SqliteStorageImpl", "server id is not");
				int selectionType = selectionItem.getSelectionType();
				if (selectionType == 4) {
					Log.i("SqliteStorageImpl", "It is not notes/highlight");
				}
			}
		}

		ContentProviderResult[] result = null;

		if (!ops.isEmpty()) {
			try {
				result = resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa",
						ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public ContentProviderResult[] addPdfSelectionsViaSync(
			List<EpubSelectionItem> oLDSelections, String unqiueID) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		EpubSelectionItem selectionItem = null;

		for (int i = 0; oLDSelections != null && i < oLDSelections.size(); i++) {
			selectionItem = null;

			int type = oLDSelections.get(i).getSelectionType();

			if (type != 4) {
				selectionItem = getEpubItemfromTableForSyncKalpana(
						oLDSelections.get(i), type, unqiueID);
			} else {
				selectionItem = getLastReadSyncPage(oLDSelections.get(i)
						.getBookId());
			}

			String WHERE_SELECTION_ID = null;

			if (selectionItem == null) {
				Builder builder = ContentProviderOperation
						.newInsert(EpubSelections.CONTENT_URI);
				ContentValues values = getContentValuesFromEpubSelectionItems(
						oLDSelections.get(i));
				builder.withValues(values);
				ops.add(builder.build());
			} else {
				// An existing row is rewritten only when its tag id or server id is still 0. A
				// value already set is kept. For example, with unqiueID "57", a tag id of 0
				// becomes 57 and a server id of 0 takes the incoming item's server id.
				if (selectionItem.getSelectionType() != 4) {
					if ((selectionItem.getSelectionTagId() > 0)
							&& (selectionItem.getServerId() > 0)) {
						// Do Nothing. Not updating anything.
					} else {

						if (selectionItem.getSelectionTagId() == 0) {
							// Integer.parseInt throws NumberFormatException when unqiueID is not a
							// plain integer, and nothing in this method catches it.
							selectionItem.setSelectionTagId(Integer
									.parseInt(unqiueID));
						}

						if (selectionItem.getServerId() == 0) {
							selectionItem.setServerId(oLDSelections.get(i)
									.getServerId());
						}
						// Rows are matched on selectionTagId equal to unqiueID, not on the row's
						// own id.
						WHERE_SELECTION_ID = "selectionTagId" + " = ?";

						final ContentValues values = getContentValuesFromEpubSelectionItems(selectionItem);
						resolver.update(
								EpubSelections.CONTENT_URI, values,
								WHERE_SELECTION_ID,
								new String[] { String.valueOf(unqiueID) });
					}
				}
			}
		}

		ContentProviderResult[] result = null;
		if (!ops.isEmpty()) {
			try {
				result = resolver.applyBatch("com.lexisnexisindia.LNknowlEdgeBooks.android.bsa",
						ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
