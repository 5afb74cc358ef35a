/*
 * Holds fixed tables indexed by a zero-based book number, giving each book's short title, long
 * title and chapter count, and derives verse data from chapter text on demand. Every verse method
 * goes through getLineLabels, which fetches the chapter from DataProvider, cuts it at the
 * annotation offset and collects the bold labels. A line number is therefore a zero-based position
 * in that label list, not the printed verse number. getPartOfBook marks the books that open a
 * part, and the title helpers combine these tables into display strings.
 */
package com.fensara.biblia.data;

import com.fensara.biblia.utils.enums.BIBLE_PART;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The books of the Bible and their numbering. Verse labels are read from the chapter's own text:
 * the bold runs before the annotations that start with a digit, in order.
 */
public class BibleConsts
{
	/**
	 * The three book tables run parallel, so one index names the same book in each, from Rdz at 0
	 * to Ap at 72.
	 */
	private static final String[] BOOK_TITLES_SHORT = {
		"Rdz", "Wj", "Kpł", "Lb", "Pwt", "Joz", "Sdz", "Rt", "1 Sm", "2 Sm", "1 Krl", "2 Krl", "1 Krn", "2 Krn",
		"Ezd", "Ne", "Tb", "Jdt", "Est", "1 Mch", "2 Mch", "Hi", "Ps", "Prz", "Koh", "Pnp", "Mdr", "Syr", "Iz",
		"Jr", "Lm", "Ba", "Ez", "Dn", "Oz", "Jl", "Am", "Ab", "Jon", "Mi", "Na", "Ha", "So", "Ag", "Za", "Ml",
		"Mt", "Mk", "Łk", "J", "Dz", "Rz", "1 Kor", "2 Kor", "Ga", "Ef", "Flp", "Kol", "1 Tes", "2 Tes", "1 Tm",
		"2 Tm", "Tt", "Flm", "Hbr", "Jk", "1 P", "2 P", "1 J", "2 J", "3 J", "Jud", "Ap" };

	private static final String[] BOOK_TITLES_LONG = {
		"Księga Rodzaju", "Księga Wyjścia", "Księga Kapłańska", "Księga Liczb", "Księga Powtórzonego Prawa",
		"Księga Jozuego", "Księga Sędziów", "Księga Rut", "1 Księga Samuela", "2 Księga Samuela",
		"1 Księga Królewska", "2 Księga Królewska", "1 Księga Kronik", "2 Księga Kronik", "Księga Ezdrasza",
		"Księga Nehemiasza", "Księga Tobiasza", "Księga Judyty", "Księga Estery", "1 Księga Machabejska",
		"2 Księga Machabejska", "Księga Hioba", "Księga Psalmów", "Księga Przysłów", "Księga Koheleta",
		"Pieśń nad Pieśniami", "Księga Mądrości", "Mądrość Syracha", "Księga Izajasza", "Księga Jeremiasza",
		"Lamentacje", "Księga Barucha", "Księga Ezechiela", "Księga Daniela", "Księga Ozeasza", "Księga Joela",
		"Księga Amosa", "Księga Abdiasza", "Księga Jonasza", "Księga Micheasza", "Księga Nahuma",
		"Księga Habakuka", "Księga Sofoniasza", "Księga Aggeusza", "Księga Zachariasza", "Księga Malachiasza",
		"Ewangelia według św. Mateusza", "Ewangelia według św. Marka", "Ewangelia według św. Łukasza",
		"Ewangelia według św. Jana", "Dzieje Apostolskie", "List do Rzymian", "1 List do Koryntian",
		"2 List do Koryntian", "List do Galatów", "List do Efezjan", "List do Filipian", "List do Kolosan",
		"1 List do Tesaloniczan", "2 List do Tesaloniczan", "1 List do Tymoteusza", "2 List do Tymoteusza",
		"List do Tytusa", "List do Filemona", "List do Hebrajczyków", "List św. Jakuba", "1 List św. Piotra",
		"2 List św. Piotra", "1 List św. Jana", "2 List św. Jana", "3 List św. Jana", "List św. Judy",
		"Apokalipsa św. Jana" };

	/**
	 * Chapter count per book; for example, index 20 gives 15 and index 49 (J) gives 21.
	 */
	private static final int[] BOOK_CHAPTERS = {
		50, 40, 27, 36, 34, 24, 21, 4, 31, 24, 22, 25, 29, 36, 10, 13, 14, 16, 10, 16, 15, 42, 150, 31, 12, 8, 19,
		51, 66, 52, 5, 6, 48, 14, 14, 4, 9, 1, 4, 7, 3, 3, 3, 2, 14, 3, 28, 16, 24, 21, 28, 16, 16, 13, 6, 6, 4, 4,
		5, 3, 6, 4, 3, 1, 13, 5, 5, 3, 5, 1, 1, 1, 22 };

	/**
	 * Index of Mt in the book tables; getPartOfBook also uses it as the case that opens GOSPELS.
	 */
	private static final int FIRST_BOOK_OF_NEW_TESTAMENT = 46;

	// indexed by BIBLE_PART.getValue()
	private static final String[] PART_TITLES = {
		"Pięcioksiąg", "Księgi mądrościowe", "Prorocy więksi", "Prorocy mniejsi", "Ewangelie", "Listy św. Pawła" };

	/**
	 * Captures a bold run whose content starts with a digit, trimmed of surrounding whitespace and
	 * matched lazily up to the first closing tag, so "<b> 1a </b>" yields "1a".
	 */
	private static final Pattern LINE_LABEL = Pattern.compile("<b>\\s*(\\d.*?)\\s*</b>");

	public static int getNumberOfBooks()
	{
		return BOOK_TITLES_SHORT.length;
	}

	public static int getFirstBookOfOldTestamentId()
	{
		return 0;
	}

	public static int getFirstBookOfNewTestamentId()
	{
		return FIRST_BOOK_OF_NEW_TESTAMENT;
	}

	public static String getBookTitleShort(int book)
	{
		return BOOK_TITLES_SHORT[book];
	}

	public static String getBookTitleLong(int book)
	{
		return BOOK_TITLES_LONG[book];
	}

	public static int getNumberOfChapters(int book)
	{
		return BOOK_CHAPTERS[book];
	}

	public static int getNumberOfLines(int book, int chap)
	{
		// Each call fetches and rescans the chapter, so a loop over lines repeats that work every
		// time.
		return getLineLabels(book, chap).size();
	}

	public static String getValidLineText(int book, int chap, int line)
	{
		// line is a zero-based position in the label list, and outside 0..size-1 the list throws,
		// so existsBibleLine is the check to make first.
		return getLineLabels(book, chap).get(line);
	}

	/**
	 * Throws IllegalArgumentException for a label the chapter doesn't have.
	 */
	public static int getValidLineNumber(int book, int chap, String lineText)
	{
		// Labels are already trimmed by the pattern, so trimming the argument lets " 2 " match
		// "2".
		int line = getLineLabels(book, chap).indexOf(lineText.trim());

		if(line == -1)
		{
			throw new IllegalArgumentException("No line " + lineText + " in " + book + ":" + chap);
		}

		return line;
	}

	public static boolean existsBibleLine(int book, int chap, int line)
	{
		return line >= 0 && line < getNumberOfLines(book, chap);
	}

	/**
	 * A special line is one whose label is not its plain number, e.g. "1a".
	 */
	public static boolean isSpecialLine(int book, int chap, String lineText)
	{
		// Compares the label with its position plus one: label "1a" at index 0 gives "1" against
		// "1a", so it is special, while label "3" at index 2 is not; an unknown label throws
		// through getValidLineNumber.
		return !String.valueOf(getValidLineNumber(book, chap, lineText) + 1).equals(lineText.trim());
	}

	/**
	 * The part a book opens, NONE for every other book.
	 */
	public static BIBLE_PART getPartOfBook(int book)
	{
		// Only the first book of each part maps to a part; book 22 (Ps) lies inside the part
		// opened at 21 yet returns NONE.
		switch(book)
		{
			case 0: return BIBLE_PART.PENTATEUCH;
			case 21: return BIBLE_PART.DIDACTIC;
			case 28: return BIBLE_PART.MAJOR_PROPHETS;
			case 34: return BIBLE_PART.MINOR_PROPHETS;
			case FIRST_BOOK_OF_NEW_TESTAMENT: return BIBLE_PART.GOSPELS;
			case 51: return BIBLE_PART.PAUL;
			default: return BIBLE_PART.NONE;
		}
	}

	public static String getPartTitle(BIBLE_PART part)
	{
		return PART_TITLES[part.getValue()];
	}

	public static String getPartTitle(int book)
	{
		return getPartTitle(getPartOfBook(book));
	}

	public static String getTitleOfBookIntroduction(int book)
	{
		return "Wstęp: " + getBookTitleShort(book);
	}

	// "Rdz 1, 1"
	public static String getFriendlyText(int book, int chap, int line)
	{
		return getBookTitleShort(book) + " " + (chap + 1) + ", " + getValidLineText(book, chap, line);
	}

	private static List<String> getLineLabels(int book, int chap)
	{
		String text = DataProvider.getBibleChapter(book, chap);
		int end = DataProvider.getBibleAnnotationOffsetBeforeTitle(text);
		// An offset of -1 means there is no annotation marker and the whole text is scanned;
		// otherwise only what precedes the offset is scanned, so bold digits in the notes are not
		// taken as verse labels.
		Matcher matcher = LINE_LABEL.matcher(end == -1 ? text : text.substring(0, end));
		List<String> labels = new ArrayList<String>();

		while(matcher.find())
		{
			labels.add(matcher.group(1));
		}

		return labels;
	}
}
