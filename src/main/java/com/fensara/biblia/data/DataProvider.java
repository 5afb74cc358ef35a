/*
 * Loads the app's HTML texts through DataRepository by building resource names from book, chapter,
 * part or calendar values, and reshapes chapter HTML. It can highlight search matches or one
 * verse, cut out a single verse's text, and map between offsets in tag-free text and verse
 * numbers. Chapter HTML marks each verse number in <b> tags, and a notes section starts at
 * ANNOTATION_DELIMITER. Most methods reload the chapter for each call and search these markers, so
 * they depend on that layout.
 */
package com.fensara.biblia.data;

import com.fensara.biblia.utils.enums.BIBLE_PART;
import com.fensara.biblia.utils.helpers.TextHelper;
import com.fensara.biblia.utils.views.MyCalendar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataProvider
{
	/**
	 * Opening and closing tags wrapped around highlighted text, both for search matches and for a
	 * selected verse.
	 */
	private static String SELECTED_TEXT_BACKGROUND_START = "<font color=#e88b40>";
	private static String SELECTED_TEXT_BACKGROUND_END = "</font>";
	
	/**
	 * Separates a chapter's verses from its notes; everything after it is treated as annotations.
	 */
	private static String ANNOTATION_DELIMITER = "<br><br><br><b>Przypisy:</b>";
	
	//<String>
	public static String getPray(String name)
	{
		return DataRepository.getText(name);
	}
	
	//<String>
	public static String getBibleChapter(int bookId, int chapterId)
	{
		String name = getBibleChapterFileName(bookId, chapterId);
		
		return DataRepository.getText(name);
	}
	
	public static String getBibleChapter(int bookId, int chapterId, String searchValue)
	{
		String name = getBibleChapterFileName(bookId, chapterId);
		
		String data = DataRepository.getText(name);
		
		// searchValue is compiled as a regular expression, so any metacharacters in it act as
		// pattern syntax. Every match outside the markup's tags is wrapped in the highlight font
		// tags, case-insensitively.
		Pattern p = Pattern.compile("(?:" + searchValue + ")(?![^<>]*>)", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(data);
		 
		StringBuffer sb = new StringBuffer();
		while(m.find())
		{
			 String replacement = SELECTED_TEXT_BACKGROUND_START + m.group() + SELECTED_TEXT_BACKGROUND_END; 
			 // quoteReplacement keeps any $ or \ in the matched text literal instead of being read
			 // as group references.
			 m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		// Copies the text after the last match; without it the rest of the chapter would be
		// dropped.
		m.appendTail(sb); 
		
		return sb.toString();
	}
	
	//<String>
	public static String getRead(MyCalendar calendar)
	{
		String name = getReadsFileName(calendar);
		
		String data = DataRepository.getText(name);
		
		String searchString = "class='colored'";
		// Keeps the low 24 bits as six uppercase hex digits, so a color of 0xFF3366CC becomes
		// style='color:#3366CC;'.
		String replaceString = "style='color:#" + String.format("%06X", (0xFFFFFF & TextHelper.textLinkColor)) + ";'";

		data = data.replaceAll(searchString, replaceString);
		
		return data;
	}
	
	// <String>
	private static String getBibleChapterFileName(int bookId, int chapterId)
	{
		// For example, book 5 and chapter 12 give "c_005_012", which DataRepository resolves as a
		// raw resource name.
		return String.format("c_%03d_%03d", bookId, chapterId);
	}
	
	// <String>
	private static String getReadsFileName(MyCalendar calendar)
	{
		int day = calendar.getDay();
		int month = calendar.getMonth();
		int year = calendar.getYear();
		
		return String.format("r_%04d_%02d_%02d", year, month, day);
	}
	
	//<String>
	private static String getBibleBookIntroductionFileName(int bookId)
	{
		return String.format("i_%03d", bookId);
	}
	
	
	//<String>
	private static String getBiblePartIntroductionFileName(BIBLE_PART bPart)
	{
		// Uses the part's id rather than its position, so PENTATEUCH gives "p_000".
		return String.format("p_%03d", bPart.getValue());
	}
	
	// <String>
	public static String getBibleBookIntroduction(int bookId)
	{
		String name = getBibleBookIntroductionFileName(bookId);
		
		return DataRepository.getText(name);
	}
	
	// <String>
	public static String getBiblePartIntroduction(BIBLE_PART bPart)
	{
		String name = getBiblePartIntroductionFileName(bPart);
		
		return DataRepository.getText(name);
	}

	// <String>
	public static String getBibleLineContent(int bookId, int chapterId, int lineId)
	{
		return cleanHtmlText(getBibleLineContentHtml(bookId, chapterId, lineId));
	}
	
	// <String>
	private static String getBibleLineContentHtml(int bookId, int chapterId, int lineId)
	{	
		// get whole chapter
		String data = getBibleChapter(bookId, chapterId);
		
		// remove annotations
		data = data.substring(0, data.indexOf(ANNOTATION_DELIMITER));
		
		// get part containing particular line and following lines
		String textToSearch = BibleConsts.getValidLineText(bookId, chapterId, lineId);
				
		String textToSearchHtml = "<b>" + textToSearch + "</b>";
		
		int start = data.indexOf(textToSearchHtml);
		
		// From here on, indices are relative to the start of this verse's number marker.
		data = data.substring(start);
		
		// Integer.MAX_VALUE stands for "no boundary found", both here and for endTitle.
		int end = Integer.MAX_VALUE;
		
		// check for the next line
		if(BibleConsts.existsBibleLine(bookId, chapterId, lineId + 1))
		{
			String nextLineTextToSearch = BibleConsts.getValidLineText(bookId, chapterId, lineId + 1);
			
			String nextLineTextToSearchHtml = "<b>" + nextLineTextToSearch + "</b>";
			
			end = data.indexOf(nextLineTextToSearchHtml);
		}
		
		// check for the title
		Pattern pattern = Pattern.compile("<b>\\D.*?</b>");
		
		Matcher matchTitle = pattern.matcher(data);
		
		int endTitle = Integer.MAX_VALUE;
		
		if(matchTitle.find())
		{
			endTitle = matchTitle.start();
		}
		
		// prepare return string
		data = data.substring(0, end == Integer.MAX_VALUE && endTitle == Integer.MAX_VALUE ? data.length() : end < endTitle ? end : endTitle);
		
		// Drops the leading "<b>n</b>" marker, leaving only the verse's HTML.
		data = data.substring(textToSearchHtml.length()).trim();
		
		return data;
	}

	public static int getBibleOffsetForWholeLine(int bookId, int chapterId, int lineId)
	{	
		String data = getBibleChapter(bookId, chapterId);
		
		String lineText = getBibleLineContent(bookId, chapterId, lineId);
		String lineNumber = BibleConsts.getValidLineText(bookId, chapterId, lineId);
		
		// Returns -1 when the number, one space and the cleaned verse text do not appear together
		// in the cleaned chapter.
		String toSearch =  lineNumber + " " + lineText;
		
		data = cleanHtmlText(data);
		
		return data.indexOf(toSearch);
	}
	
	public static String getBibleLineTextForOffset(int bookId, int chapterId, int offset)
	{
		String data = getBibleChapter(bookId, chapterId);
		
		String ret = null;
		
		int cOffset = offset;
		
		// shift the offset of the plain text by the length of the tags met in the html
		for(int i = 0; i < cOffset; i++)
		{
			if(data.charAt(i) == '<')
			{
				if(data.charAt(i + 1) != '/')
				{
					cOffset += 3;
				}
				else
				{
					cOffset += 4;
				}
			}
		}
		
		// Offsets inside the notes give null, and so does any offset when the delimiter is absent,
		// since indexOf is then -1.
		if(data.indexOf(ANNOTATION_DELIMITER) < cOffset)
		{
			return ret;
		}
		
		String dataBefore = data.substring(0, cOffset);
		String dataAfter = data.substring(cOffset);
		
		int tmpIndexStart = dataAfter.indexOf("<b>");
		int tmpIndexEnd = dataAfter.indexOf("</b>");
		
		// A "<b>" that comes after the next "</b>" means the offset lies inside a bold marker, so
		// no verse is reported.
		if(tmpIndexStart > tmpIndexEnd)
		{
			return ret;
		}
		
		tmpIndexEnd = dataBefore.lastIndexOf("</b>");
		
		if(tmpIndexEnd == -1)
		{
			return ret;
		}
		
		// Starting 10 characters before the closing tag finds the marker's opening tag when its
		// content is short; a negative start counts as 0.
		tmpIndexStart = dataBefore.indexOf("<b>", tmpIndexEnd - 10);
		
		if(tmpIndexStart == -1)
		{
			return ret;
		}
		
		ret = dataBefore.substring(tmpIndexStart + 3, tmpIndexEnd);
		
		ret = ret.trim();
		
		// A marker not starting with a digit is a title, not a verse number.
		if(!Character.isDigit(ret.charAt(0)))
		{
			return null;
		}
		
		return ret;
	}
	
	public static String cleanHtmlText(String text)
	{
		// Turning <br> into a space keeps words on separate lines apart and gives the 4-to-1 width
		// used by getBibleLineTextForOffset.
		text = text.replace("<br>", " ");
		// replace <.*?> pattern
		text = text.replaceAll("<.*?>", "");
		
		return text.trim();
	}
	
	public static int getBibleAnnotationOffsetAfterTitle(String text)
	{
		// Offset of the first character of the notes body, just after the delimiter.
		return text.indexOf(ANNOTATION_DELIMITER) + ANNOTATION_DELIMITER.length();
	}
	
	public static int getBibleAnnotationOffsetBeforeTitle(String text)
	{
		int start = text.indexOf(ANNOTATION_DELIMITER);
		
		return start;
	}
	
	public static int getBibleAnnotationOffsetBeforeTitleClean(String text)
	{
		String ret = cleanHtmlText(text);

		// Both sides are cleaned, so the result is an offset in tag-free text, matching
		// getBibleOffsetForWholeLine.
		int start = ret.indexOf(cleanHtmlText(ANNOTATION_DELIMITER));
		
		return start;
	}
	
	public static String getBibleChapterWithSelectedLine(int bookId, int chapterId, int lineId)
	{
		String selectedLineText = getBibleLineContentHtml(bookId, chapterId, lineId);
		
		String chapter = getBibleChapter(bookId, chapterId);
		
		int i = chapter.indexOf(selectedLineText);
		
		StringBuffer sb = new StringBuffer(chapter);
		// The closing tag goes in first so that i still points to the verse start; inserting the
		// opening tag first would shift the end by its length.
		sb.insert(selectedLineText.length() + i, SELECTED_TEXT_BACKGROUND_END);
		sb.insert(i, SELECTED_TEXT_BACKGROUND_START);
		
		return sb.toString();
	}
}
