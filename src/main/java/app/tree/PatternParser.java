package app.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/** Reads the regular expressions that an element of a selection gives, one a line. */
final class PatternParser {

    private PatternParser() {
    }

    /** The patterns of the element's text. */
    static List<Pattern> compilePatterns(Attributes element) {
        return compilePatterns(element.getText());
    }

    /** The patterns of the lines of the text; a line that is no regular expression is reported and left out. */
    static List<Pattern> compilePatterns(String text) {
        List<Pattern> patterns = new ArrayList<>();
        // Splitting on both \n and \r takes any line ending.
        for (String line : Splitter.split(text, '\n', '\r')) {
            try {
                patterns.add(Pattern.compile(line));
            } catch (PatternSyntaxException e) {
                LogConsole.logInvalidInput(line);
            }
        }
        return patterns;
    }
}
