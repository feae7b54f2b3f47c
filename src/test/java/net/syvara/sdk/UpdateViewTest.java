package net.syvara.sdk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.syvara.sdk.model.ValuesViewDescriptor;
import net.syvara.sdk.model.ViewDescriptor;

/**
 * Job 7: updating a view pushes the next sequence number, the new values and the new template.
 */
class UpdateViewTest {

	private static final String[][] TABLE = { { "a", "b" }, { "c", "d" } };

	private static Sdk alice;

	@TempDir
	Path dir;

	@BeforeAll
	static void session() throws Exception {
		alice = StandInFixture.alice();
	}

	private static ViewDescriptor create() throws Exception {
		ViewDescriptor created = alice.createPrivateView("update", null, TABLE, null, true, false, 2, 2, false, false);
		assertEquals(StatusCode.OK, created.getStatusCode());
		return created;
	}

	/** A descriptor with the view's id and server only: no sequence number, no excel type. */
	private static ViewDescriptor bare(ViewDescriptor view) {
		return new ViewDescriptor(view.getViewId(), view.getViewServer(), StatusCode.OK, "", null);
	}

	private static void assertValues(ViewDescriptor view, String[][] expected) {
		ValuesViewDescriptor values = alice.getValuesView(view.getViewId(), view.getViewServer(), null);
		assertEquals(StatusCode.OK, values.getStatusCode());
		assertArrayEquals(expected, values.getValues());
	}

	@Test
	void eachFormPushesTheNextNumberAndTheValues() throws Exception {
		ViewDescriptor view = create();
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		List<Function<String[][], ViewDescriptor>> forms = List.of(
				t -> alice.updateView(bare(view), t, null),
				t -> alice.updateView(bare(view), t, null, false, false),
				t -> alice.updateView(bare(view), t, null, false, false, ts),
				t -> alice.updateView(bare(view), t, null, false, false, false),
				t -> alice.updateView(bare(view), t, null, false, false, ts, false));
		long next = view.getNextAvailableSequenceNumber();
		for (int i = 0; i < forms.size(); i++) {
			String[][] table = { { "form", String.valueOf(i) } };
			// a bare descriptor: the number comes from this session's cache of its last push
			ViewDescriptor updated = forms.get(i).apply(table);
			assertEquals(StatusCode.OK, updated.getStatusCode(), "form " + i);
			assertEquals(++next, updated.getNextAvailableSequenceNumber(), "form " + i);
			assertValues(view, table);
		}
	}

	@Test
	void templateIsReplaced() throws Exception {
		Path oldTemplate = Files.write(dir.resolve("old.xlsx"), new byte[] { 1, 2, 3 });
		Path newTemplate = Files.write(dir.resolve("new.xlsx"), new byte[] { 4, 5, 6, 7 });
		Path written = dir.resolve("read.xlsx");
		ViewDescriptor created = alice.createPrivateView("template", null, TABLE, oldTemplate.toString(), true, false, 2,
				2, false, false);
		assertEquals(StatusCode.OK, alice.updateView(created, TABLE, newTemplate.toString(), false, false)
				.getStatusCode());
		assertEquals(StatusCode.OK,
				alice.getValuesView(created.getViewId(), created.getViewServer(), null, written.toString())
						.getStatusCode());
		assertArrayEquals(Files.readAllBytes(newTemplate), Files.readAllBytes(written));
	}

	@Test
	void staleNumberGivesTheNextOneToRetryWith() throws Exception {
		ViewDescriptor created = create();
		assertEquals(StatusCode.OK, alice.updateView(created, TABLE, null, false, false).getStatusCode());
		// created still holds the number the update above used
		ViewDescriptor stale = alice.updateView(created, TABLE, null, false, false);
		assertEquals(StatusCode.WRONG_NEXT_NUMBER, stale.getStatusCode());
		assertEquals(created.getNextAvailableSequenceNumber() + 1, stale.getNextAvailableSequenceNumber());
		assertEquals(StatusCode.OK, alice.updateView(stale, TABLE, null, false, false).getStatusCode());
	}

	@Test
	void threeArgFormReportsAStaleNumberToo() throws Exception {
		ViewDescriptor created = create();
		assertEquals(StatusCode.OK, alice.updateView(created, TABLE, null).getStatusCode());
		ViewDescriptor stale = alice.updateView(created, TABLE, null);
		assertEquals(StatusCode.WRONG_NEXT_NUMBER, stale.getStatusCode());
		assertEquals(StatusCode.OK, alice.updateView(stale, TABLE, null).getStatusCode());
	}
}
