package LorlaTec;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/** Splits text at each of the separator characters (returned as tokens too if asked), optionally skipping empty pieces. */
public class LineTokenizer {
    private final List<String> pieces = new ArrayList<String>();
    private boolean skipEmpty;
    private int index;

    public LineTokenizer(String text, String separators, boolean returnSeparators) {
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || separators.indexOf(text.charAt(i)) >= 0) {
                pieces.add(text.substring(start, i));
                if (returnSeparators && i < text.length())
                    pieces.add(text.substring(i, i + 1));
                start = i + 1;
            }
        }
    }

    public void setSkipEmpty(boolean skipEmpty) {
        this.skipEmpty = skipEmpty;
    }

    public boolean hasMoreTokens() {
        while (skipEmpty && index < pieces.size() && pieces.get(index).isEmpty())
            index++;
        return index < pieces.size();
    }

    public String nextToken() {
        if (!hasMoreTokens())
            throw new NoSuchElementException();
        return pieces.get(index++);
    }
}
