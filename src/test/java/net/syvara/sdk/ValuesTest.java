package net.syvara.sdk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.syvara.model.view_server.FileBlob;
import net.syvara.model.view_server.FileType;
import net.syvara.model.view_server.PushRequest;
import net.syvara.model.view_server.PushResponse;
import net.syvara.sdk.model.DataEncrypt;
import net.syvara.sdk.model.SymmetricAlgorithm;
import net.syvara.sdk.model.ValuesViewDescriptor;
import net.syvara.sdk.model.ViewDescriptor;
import net.syvara.sdk.viewserver.ViewServerUtil;

/**
 * Job 8: reading a view's values, its template, its deltas and the newest view of a co-edit.
 */
class ValuesTest {

	private static final String[][] TABLE = { { "a", "b" }, { "c", "d" } };

	private static Sdk alice;

	@TempDir
	Path dir;

	@BeforeAll
	static void session() throws Exception {
		alice = StandInFixture.alice();
	}

	@Test
	void valuesAndTemplateAreRead() throws Exception {
		Path template = Files.write(dir.resolve("template.xlsx"), new byte[] { 9, 8, 7 });
		Path written = dir.resolve("written.xlsx");
		ViewDescriptor view = alice.createPrivateView("values", null, TABLE, template.toString(), true, false, 2, 2,
				false, false);
		ValuesViewDescriptor three = alice.getValuesView(view.getViewId(), view.getViewServer(), null);
		assertEquals(StatusCode.OK, three.getStatusCode());
		assertArrayEquals(TABLE, three.getValues());
		ValuesViewDescriptor four = alice.getValuesView(view.getViewId(), view.getViewServer(), null,
				written.toString());
		assertEquals(StatusCode.OK, four.getStatusCode());
		assertArrayEquals(TABLE, four.getValues());
		assertArrayEquals(Files.readAllBytes(template), Files.readAllBytes(written));
	}

	/** Pushes one DELTA file wrapped as the SDK wraps data; returns the next sequence number. */
	private static long pushDelta(ViewDescriptor view, long seqNum, String delta) {
		byte[] data = new DataEncrypt(false, null, delta.getBytes(StandardCharsets.UTF_8), SymmetricAlgorithm.NONE)
				.toString().getBytes();
		PushRequest request = new PushRequest();
		request.setId(view.getViewId());
		request.setViewServer(view.getViewServer());
		request.setFileList(List.of(new FileBlob(null, seqNum, data, FileType.DELTA)));
		PushResponse response = ViewServerUtil.push(view.getViewId(), request, "alice@example.com", "alice-pw", null);
		assertEquals(200, response.getStatusCode(), response.getMessage());
		return response.getNextSeqNumAvailable();
	}

	@Test
	void deltasAreLaidOnTheFullTable() throws Exception {
		ViewDescriptor view = alice.createPrivateView("deltas", null, TABLE, null, true, false, 2, 2, false, false);
		// "b" becomes "x"; then a 1x2 block at column 1, row 2 grows the table to 3x3
		long next = pushDelta(view, view.getNextAvailableSequenceNumber(), "1\u001C0\u001Cx");
		pushDelta(view, next, "1\u001C2\u001Cp\u001Fq");
		String[][] expected = { { "a", "x", "" }, { "c", "d", "" }, { "", "p", "q" } };
		assertArrayEquals(expected, alice.getValuesView(view.getViewId(), view.getViewServer(), null).getValues());
		assertArrayEquals(expected,
				alice.getValuesView(view.getViewId(), view.getViewServer(), null, null).getValues());
	}

	@Test
	void coeditReadsTheNewestViewOfTheSharing() throws Exception {
		Sdk bob = StandInFixture.bob();
		ViewDescriptor view = alice.createPrivateCoedit("coedit", new HashSet<>(Set.of("bob@example.com")), TABLE,
				null, true, false, 2, 2, false, false);
		String[][] bobTable = { { "bob" } };
		ViewDescriptor updated = bob.updateView(view, bobTable, null, false, false);
		assertEquals(StatusCode.OK, updated.getStatusCode());
		ValuesViewDescriptor values = alice.getValuesView(view.getViewId(), view.getViewServer(), null, null);
		assertEquals(StatusCode.OK, values.getStatusCode());
		assertArrayEquals(bobTable, values.getValues());
		assertEquals(updated.getNextAvailableSequenceNumber() - 1, values.getSeqNum());
	}
}
