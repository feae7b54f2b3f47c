package net.syvara.sdk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import net.syvara.model.db.ViewPermissionType;
import net.syvara.model.generic.ExcelType;
import net.syvara.model.generic.UserPermissionWs;
import net.syvara.model.history.SourceType;
import net.syvara.model.history.UpdateType;
import net.syvara.model.view_server.FileBlob;
import net.syvara.model.view_server.FileType;
import net.syvara.model.view_server.PushRequest;
import net.syvara.sdk.requestgateway.model.ServerPushRequest;

/** Job 18: the model enums' lookups and the JSON the SDK and its servers exchange. */
class ModelTest {

	private static final UserPermissionWs BOB = new UserPermissionWs("bob@example.com", ViewPermissionType.ONLY_PULL);
	private static final UserPermissionWs ALICE = new UserPermissionWs("alice@example.com",
			ViewPermissionType.PUSH_AND_PULL);

	@Test
	void enumLookupsAndUnknownNames() {
		assertEquals(ExcelType.SERIES, ExcelType.lookup(7));
		assertEquals(ExcelType.COEDIT, ExcelType.getTypeByString("COEDIT"));
		assertEquals(ExcelType.VIEW, ExcelType.getTypeByString("NO_SUCH_TYPE"));
		assertNull(ExcelType.lookup(99));

		assertEquals(FileType.DELTA, FileType.getTypeByString("delta"));
		assertEquals(FileType.OPTIONAL, FileType.lookup(2));
		assertEquals(FileType.FULL, FileType.getTypeByString("Delta"));
		assertNull(FileType.lookup(3));

		assertEquals(net.syvara.sdk.viewserver.model.FileType.OPTIONAL,
				net.syvara.sdk.viewserver.model.FileType.getTypeByString("OPTIONAL"));
		assertEquals(net.syvara.sdk.viewserver.model.FileType.FULL,
				net.syvara.sdk.viewserver.model.FileType.getTypeByString("unknown"));
		assertNull(net.syvara.sdk.viewserver.model.FileType.lookup(-1));

		assertEquals(SourceType.SDK, SourceType.getTypeByString("SDK"));
		assertEquals(SourceType.NOTIFY, SourceType.getTypeByString("other"));
		assertNull(SourceType.lookup(5));

		assertEquals(UpdateType.AUTOMATIC, UpdateType.getTypeByString("AUTOMATIC"));
		assertEquals(UpdateType.MANUAL, UpdateType.getTypeByString("other"));
		assertNull(UpdateType.lookup(2));
	}

	private static void assertSameFiles(List<FileBlob> expected, List<FileBlob> actual) {
		assertEquals(expected.size(), actual.size());
		for (int i = 0; i < expected.size(); i++) {
			assertEquals(expected.get(i).getFilename(), actual.get(i).getFilename());
			assertEquals(expected.get(i).getSeqNum(), actual.get(i).getSeqNum());
			assertEquals(expected.get(i).getType(), actual.get(i).getType());
			assertArrayEquals(expected.get(i).getData(), actual.get(i).getData());
		}
	}

	@Test
	void pushRequestsJacksonRoundTrip() throws Exception {
		List<FileBlob> files = List.of(new FileBlob(null, 3L, "cells".getBytes(StandardCharsets.UTF_8), FileType.FULL));
		List<FileBlob> optional = List.of(new FileBlob("template", 1L, new byte[] { 0, -1, 80, 75 }, FileType.OPTIONAL));
		ObjectMapper mapper = new ObjectMapper();

		ServerPushRequest server = new ServerPushRequest();
		server.setRequestId("request-1");
		server.setFileList(files);
		server.setOptionalFileList(optional);
		server.setUsersPermission(List.of(BOB, ALICE));
		server.setMetadata("{\"excelType\":\"VIEW\"}");
		server.setState(1);
		server.setEncrypted(true);
		server.setTs(new Timestamp(1_700_000_000_123L));
		ServerPushRequest serverBack = mapper.readValue(server.toString(), ServerPushRequest.class);
		assertEquals("request-1", serverBack.getRequestId());
		assertSameFiles(files, serverBack.getFileList());
		assertSameFiles(optional, serverBack.getOptionalFileList());
		assertEquals(List.of(BOB, ALICE), serverBack.getUsersPermission());
		assertEquals(server.getMetadata(), serverBack.getMetadata());
		assertEquals(1, serverBack.getState());
		assertEquals(true, serverBack.getEncrypted());
		assertEquals(server.getTs(), serverBack.getTs());

		PushRequest push = new PushRequest("view-1", "http://server", "owner-1", List.of(BOB), optional, files);
		PushRequest pushBack = mapper.readValue(push.toString(), PushRequest.class);
		assertEquals("view-1", pushBack.getId());
		assertEquals("owner-1", pushBack.getOwner());
		assertSameFiles(files, pushBack.getFileList());
		assertSameFiles(optional, pushBack.getOptionalFileList());
		assertEquals(List.of(BOB), pushBack.getUsersPermission());
	}

	/** createView drops the creator's recipient entry by equality only when the permission matches. */
	@Test
	void userPermissionEquality() {
		UserPermissionWs alicePull = new UserPermissionWs("alice@example.com", ViewPermissionType.ONLY_PULL);
		assertEquals(ALICE, new UserPermissionWs("alice@example.com", ViewPermissionType.PUSH_AND_PULL));
		assertEquals(ALICE.hashCode(), alicePull.hashCode());
		assertNotEquals(ALICE, alicePull);

		List<UserPermissionWs> users = new LinkedList<>(List.of(BOB,
				new UserPermissionWs("alice@example.com", ViewPermissionType.PUSH_AND_PULL)));
		users.remove(ALICE);
		users.add(ALICE);
		assertEquals(List.of(BOB, ALICE), users);
	}

	/** Ordered by mail, then permission: a sorted set finds each entry again. */
	@Test
	void userPermissionOrder() {
		UserPermissionWs alicePull = new UserPermissionWs("alice@example.com", ViewPermissionType.ONLY_PULL);
		TreeSet<UserPermissionWs> sorted = new TreeSet<>(List.of(BOB, ALICE, alicePull));
		assertEquals("alice@example.com", sorted.first().getMail());
		assertTrue(sorted.remove(BOB));
		assertEquals(2, sorted.size());
	}
}
