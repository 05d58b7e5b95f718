package ir.co.telravan;

class LineParseException extends Exception {

    private static final long serialVersionUID = -6858595641801164827L;

    /**
     * The line number is appended to the message, so "bad token" on line 3 reads "bad token At
     * line 3".
     */
    public LineParseException(String msg, int lineNumber) {
        super(msg + " At line " + lineNumber);
    }
}
