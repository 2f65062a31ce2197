package CydaZo;

/** A parser token: its text and where it starts in the parsed input. */
final class Token {

	final String text;
	final int offset;

	Token(String text, int offset) {
		this.text = text;
		this.offset = offset;
	}
}
