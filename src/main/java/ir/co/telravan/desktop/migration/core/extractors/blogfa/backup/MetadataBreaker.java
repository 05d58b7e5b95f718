/*
 * Turns a post's info line into a PersianDate. The constructor loads three classpath resources
 * once: the marker words for each RegexWord, a table of day words for days 1 to 31, and a list of
 * weekday names. parseDate keeps the text after the WRITTEN marker and before the POST_NUMBER
 * marker. It then splits that text at HOUR into a date part and an "hh:mm" time. Finally it maps
 * the year, month name and day word to numbers.
 */
package ir.co.telravan.desktop.migration.core.extractors.blogfa.backup;

import ir.co.telravan.CharMapper;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.desktop.migration.core.util.date.PersianMonth;
import ir.co.telravan.simorq.nlp.api.PersianCharUtils;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import lombok.SneakyThrows;

public class MetadataBreaker {
    /**
     * WRITTEN is searched as plain text, while HOUR and POST_NUMBER are used as regular
     * expressions in split.
     */
    private Map<RegexWord, String> regexWords;
    /**
     * Inverted table: maps the day word from the resource to its number as a string, for example
     * the word for 12 to "12".
     */
    private Map<String, String> dayNumbers;
    private List<String> daysOfWeek;
    private final PersianCharUtils numberNormalizer = new CharMapper();

    public MetadataBreaker() {
        regexWords = new HashMap<>();
        dayNumbers = new HashMap<>();
        daysOfWeek = new ArrayList<>();
        loadResources();
    }

    /**
     * SneakyThrows lets the checked I/O exceptions from loading escape the constructor without
     * being declared.
     */
    @SneakyThrows
    private void loadResources() {
        Properties properties = new Properties();
        InputStreamReader reader = new InputStreamReader(MetadataBreaker.class.getResourceAsStream("/text/blogfa_regex.properties"), "utf8");
        properties.load(reader);
        for (RegexWord word : RegexWord.values()) {
            regexWords.put(word, properties.getProperty(word.toString()));
        }
        reader.close();
        Properties dayNumbersProperties = new Properties();
        InputStreamReader dayNumbersReader = new InputStreamReader(MetadataBreaker.class.getResourceAsStream("/text/days.properties"), "utf8");
        dayNumbersProperties.load(dayNumbersReader);
        // Keys "1" to "31" are read in turn; a missing key stores a null day word.
        for (int counter = 1; counter <= 31; counter++) {
            String counterStr = counter + "";
            String day = dayNumbersProperties.getProperty(counterStr);
            dayNumbers.put(day, counterStr);
        }
        dayNumbersReader.close();

        InputStreamReader daysOfWeekReader = new InputStreamReader(MetadataBreaker.class.getResourceAsStream("/text/daysOfWeek.txt"), "utf8");
        Scanner scanner = new Scanner(daysOfWeekReader);
        while (scanner.hasNextLine()) {
            String line=scanner.nextLine();
            daysOfWeek.add(line);
        }
        scanner.close();

    }

    public PersianDate parseDate(String metadata) {

        String partWithTime = metadata.substring(metadata.indexOf(regexWords.get(RegexWord.WRITTEN)) + regexWords.get(RegexWord.WRITTEN).length()).trim();
        partWithTime = partWithTime.split(regexWords.get(RegexWord.POST_NUMBER))[0].trim();
        // parts[1] must exist; if it doesn't, the exception thrown here is caught by the caller in
        // BlogfaBackupParser, which then uses the current time.
        String[] parts = partWithTime.split(regexWords.get(RegexWord.HOUR));
        String dateSection = parts[0];
        String[] times = parts[1].trim().split(":");
        int hour =Integer.parseInt(times[0].trim());
        int minute =Integer.parseInt(times[1].trim());
        String[] dateParts = dateSection.split(" ");
        int length = dateParts.length;
        // The last two space-separated words are taken as year and month. The day is what is left
        // once they and any weekday name are removed, e.g. "<weekday> <day word> <month> 1399"
        // gives the year 1399.
        String yearStr = dateParts[length - 1].trim();
        String monthStr = dateParts[length - 2].trim();

        String day = dateSection.replace(yearStr, "").replace(monthStr, "").trim();
        String year = numberNormalizer.normalize(yearStr);
        //Treat Week Days
        for(String week:daysOfWeek){
            day=day.replace(week,"");
        }
        int yearNumber = Integer.parseInt(year);
        int monthNumber = PersianMonth.getByFarsiString(monthStr).getNumber();
        // The trimmed day must be a key of the day table; otherwise parseInt gets null and throws.
        int dayNumber = Integer.parseInt(dayNumbers.get(day.trim()));

        return new PersianDate(yearNumber, monthNumber, dayNumber, hour, minute, 0);
    }

    public enum RegexWord {
        WRITTEN, HOUR, POST_NUMBER
    }

}
