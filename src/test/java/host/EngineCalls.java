package host;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;

/**
 * Collects the lines the engine stand-in prints to System.out: what reached the engine.
 */
public class EngineCalls extends ExternalResource {
	private static final String PREFIX = "mxengine stand-in: ";
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private PrintStream original;

	@Override
	protected void before() {
		original = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				original.write(b);
				bytes.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				original.write(b, off, len);
				bytes.write(b, off, len);
			}
		}, true));
	}

	@Override
	protected void after() {
		System.setOut(original);
	}

	/** The calls since the last clear, without the stand-in's prefix; a handle in front reads "h". */
	public List<String> list() {
		List<String> calls = new ArrayList<>();
		for (String line : bytes.toString().split("\n")) {
			if (line.startsWith(PREFIX)) {
				calls.add(line.substring(PREFIX.length()).replaceFirst("\\(\\d+(?=[,)])", "(h"));
			}
		}
		return calls;
	}

	public void clear() {
		bytes.reset();
	}
}
