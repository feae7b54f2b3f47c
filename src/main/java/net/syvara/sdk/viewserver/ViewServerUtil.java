/*
 * Talks to a view server over one shared JAX-RS client, posting push and pull requests as JSON and
 * turning replies into PushResponse or PullResponse objects, with HTTP failures and unreadable
 * bodies reported as a status and message instead of thrown. On top of pull, getValues rebuilds a
 * view's cell grid. It reads the view's metadata from the orchestrator, and for a coedit view it
 * pulls every shared view and keeps the one with the highest sequence number. Each pulled file is
 * decrypted with the caller's private key and user id. A first full file becomes the base matrix,
 * and later delta files are pasted over it at their offsets.
 */
package net.syvara.sdk.viewserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.SSLContext;

import net.syvara.model.generic.ExcelType;
import net.syvara.model.generic.Metadata;
import net.syvara.model.generic.SharingObj;
import net.syvara.model.generic.ViewSharing;
import net.syvara.model.generic.ViewSharingObj;
import net.syvara.sdk.Sdk;
import net.syvara.sdk.SdkHttpUtil;
import net.syvara.sdk.model.SdkKeyMgmtUtil;
import net.syvara.sdk.StatusCode;
import net.syvara.sdk.model.ValuesViewDescriptor;
import net.syvara.sdk.orchestrator.OrchestratorViewsMgmtUtil;
import net.syvara.model.view_server.FileBlob;
import net.syvara.model.view_server.FileType;
import net.syvara.sdk.viewserver.model.PullRequest;
import net.syvara.sdk.viewserver.model.PullResponse;
import net.syvara.model.view_server.PushRequest;
import net.syvara.model.view_server.PushResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.SslConfigurator;

/**
 * All methods are static and share only the logger and the single client below.
 */
public class ViewServerUtil {


	/**
	 * Uses the logger named after Sdk instead of one of its own, so its messages are filed under
	 * that name.
	 */
	public static Logger log = LogManager.getLogger(Sdk.class.getName());

	/**
	 * Built once at class load with SslConfigurator's default settings. The client below reuses it
	 * for every push, pull and sequence-number request, so a change here affects all of them.
	 */
	private static SSLContext ssl = SslConfigurator.newInstance().createSSLContext();
	private static Client client = ClientBuilder.newBuilder().sslContext(ssl).build();

	/**
	 * Posts the request's toString form as JSON to /viewserver/push on the server the request
	 * names, with auth headers chosen by SdkHttpUtil from username, password and token. Only a 200
	 * reply is parsed. Any other status gives NOT_OK with the HTTP status at the front of the
	 * message, e.g. "503 - viewserver communication error".
	 */
	public static PushResponse push(PushRequest pushRequest, String username, String password, String token) throws IOException {

		PushResponse pushResponse = null;

		Invocation.Builder builder = client.target(pushRequest.getViewServer()).path("/viewserver/push").request(MediaType.APPLICATION_JSON);
		
        builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);
		
		// Every request in this class sends X-ENDPOINT set to SDK.
		Response response = builder.header("X-ENDPOINT", "SDK").post(Entity.json(pushRequest.toString()), Response.class);

		if (response.getStatus() == 200) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				pushResponse = mapper.readValue(response.readEntity(String.class), PushResponse.class);
			} catch (IOException e) {
				// The reply was a 200 that Jackson could not map. The status code is left null
				// instead of NOT_OK, so callers can tell a parse failure from an HTTP failure.
				pushResponse = new PushResponse(null);
				pushResponse.setStatusCode(null);
				pushResponse.setMessage(response.getStatus() + " - error in jackson readValue");
				log.error("Error in jackson readValue", e);
			}
		} else {
			pushResponse = new PushResponse(null);
			pushResponse.setStatusCodeEnum(StatusCode.NOT_OK);
			pushResponse.setMessage(response.getStatus() + " - viewserver communication error");
			// The body is not read on this path, so the response is closed here.
			response.close();
		}

		return pushResponse;
	}

	/**
	 * Same exchange as the push above, but posts to /viewserver/push/ followed by viewIdPath. That
	 * value is appended as is, so it must already form a valid path. Parse errors are caught and
	 * reported in the response.
	 */
	public static PushResponse push(String viewIdPath, PushRequest pushRequest, String username, String password, String token) {

		PushResponse pushResponse = null;

		Invocation.Builder builder = client.target(pushRequest.getViewServer()).path("/viewserver/push/" + viewIdPath)
				.request(MediaType.APPLICATION_JSON);
        builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);
		Response response = builder.header("X-ENDPOINT", "SDK").post(Entity.json(pushRequest.toString()), Response.class);

		if (response.getStatus() == 200) {
			ObjectMapper mapper = new ObjectMapper();

			try {
				pushResponse = mapper.readValue(response.readEntity(String.class), PushResponse.class);
			} catch (IOException e) {
				pushResponse = new PushResponse(null);
				pushResponse.setStatusCode(null);
				pushResponse.setMessage(response.getStatus() + " - error in jackson readValue");
				log.error("Error in jackson readValue", e);
			}
		} else {
			pushResponse = new PushResponse(null);
			pushResponse.setStatusCodeEnum(StatusCode.NOT_OK);
			pushResponse.setMessage(response.getStatus() + " - viewserver communication error");
			response.close();
		}

		return pushResponse;
	}

    /**
     * Variant without a token. The username and password go straight into X-Username and
     * X-Password headers instead of through SdkHttpUtil, and the outcomes match the other push
     * methods.
     */
    public static PushResponse push(PushRequest pushRequest, String username, String password) {
        PushResponse pushResponse = null;
        Response response = client.target(pushRequest.getViewServer()).path("/viewserver/push")
                .request(MediaType.APPLICATION_JSON)
                .header("X-Username", username)
                .header("X-Password", password)
                .header("X-ENDPOINT", "SDK").post(Entity.json(pushRequest.toString()), Response.class);

        if (response.getStatus() == 200) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                pushResponse = mapper.readValue(response.readEntity(String.class), PushResponse.class);
            } catch (IOException e) {
                pushResponse = new PushResponse(null);
                pushResponse.setStatusCode(null);
                pushResponse.setMessage(response.getStatus() + " - error in jackson readValue");
                log.error("Error in jackson readValue", e);
            }
        } else {
            pushResponse = new PushResponse(null);
            pushResponse.setStatusCodeEnum(StatusCode.NOT_OK);
            pushResponse.setMessage(response.getStatus() + " - viewserver communication error");
            response.close();
        }

        return pushResponse;
    }

    /**
     * Combines the viewIdPath target with the plain X-Username and X-Password headers.
     */
    public static PushResponse push(String viewIdPath, PushRequest pushRequest, String username, String password) {
        PushResponse pushResponse = null;
        Response response = client.target(pushRequest.getViewServer()).path("/viewserver/push/" + viewIdPath)
                .request(MediaType.APPLICATION_JSON)
                .header("X-Username", username)
                .header("X-Password", password)
                .header("X-ENDPOINT", "SDK").post(Entity.json(pushRequest.toString()), Response.class);

        if (response.getStatus() == 200) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                pushResponse = mapper.readValue(response.readEntity(String.class), PushResponse.class);
            } catch (IOException e) {
                pushResponse = new PushResponse(null);
                pushResponse.setStatusCode(null);
                pushResponse.setMessage(response.getStatus() + " - error in jackson readValue");
                log.error("Error in jackson readValue", e);
            }
        } else {
            pushResponse = new PushResponse(null);
            pushResponse.setStatusCodeEnum(StatusCode.NOT_OK);
            pushResponse.setMessage(response.getStatus() + " - viewserver communication error");
            response.close();
        }

        return pushResponse;
    }

	/**
	 * Fetches view files by posting the pull request to /viewserver/pull with SdkHttpUtil auth
	 * headers. A 200 body is mapped to PullResponse. Failures yield a PullResponse built from four
	 * nulls, with a null status code after a parse error or NOT_OK after any other HTTP status.
	 */
	public static PullResponse pull(PullRequest pullRequest, String username, String password, String token) {

		PullResponse pullResponse = null;

		Invocation.Builder builder = client.target(pullRequest.getViewServer()).path("/viewserver/pull")
				.request(MediaType.APPLICATION_JSON);

        builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);

		Response response = builder.header("X-ENDPOINT", "SDK").post(Entity.json(pullRequest.toString()), Response.class);

		if (response.getStatus() == 200) {
			ObjectMapper mapper = new ObjectMapper();

			try {
				pullResponse = mapper.readValue(response.readEntity(String.class), PullResponse.class);
			} catch (IOException e) {
				pullResponse = new PullResponse(null, null, null, null);
				pullResponse.setStatusCode(null);
				pullResponse.setMessage(response.getStatus() + " - error in jackson readValue");
				log.error("Error in jackson readValue", e);
			}
		} else {
			pullResponse = new PullResponse(null, null, null, null);
			pullResponse.setStatusCodeEnum(StatusCode.NOT_OK);
			pullResponse.setMessage(response.getStatus() + " - viewserver communication error");
			response.close();
		}

		return pullResponse;
	}

    /**
     * Token-less pull that sends X-Username and X-Password directly. Results are mapped as in the
     * pull above.
     */
    public static PullResponse pull(PullRequest pullRequest, String username, String password) {
        PullResponse pullResponse = null;
        Response response = client.target(pullRequest.getViewServer()).path("/viewserver/pull")
                .request(MediaType.APPLICATION_JSON)
                .header("X-Username", username)
                .header("X-Password", password)
                .header("X-ENDPOINT", "SDK").post(Entity.json(pullRequest.toString()), Response.class);

        if (response.getStatus() == 200) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                pullResponse = mapper.readValue(response.readEntity(String.class), PullResponse.class);
            } catch (IOException e) {
                pullResponse = new PullResponse(null, null, null, null);
                pullResponse.setStatusCode(null);
                pullResponse.setMessage(response.getStatus() + " - error in jackson readValue");
                log.error("Error in jackson readValue", e);
            }
        } else {
            pullResponse = new PullResponse(null, null, null, null);
            pullResponse.setStatusCodeEnum(StatusCode.NOT_OK);
            pullResponse.setMessage(response.getStatus() + " - viewserver communication error");
            response.close();
        }
        return pullResponse;
    }

	// gets values from view_id. In case of coedit view, retrieves values from
	// every view involved in coedit sharing obj and chooses the most recent
	// view (with higher sequential number). Returns values of most recent view
	public static ValuesViewDescriptor getValues(String view_id, String view_server, String username, String password, String token, String userId, String private_key, String excelTemplate) {
		Gson gson = new Gson();
		String metadataString = OrchestratorViewsMgmtUtil.getMetadata(username, password, token, view_id, view_server);
		Metadata metadata = null;

		// When no metadata string comes back, metadata stays null and the single-view path is
		// taken instead of failing.
		if (metadataString != null && metadataString != "") {
			metadata = gson.fromJson(metadataString, Metadata.class);
		}

		// Only an explicit COEDIT excel type triggers the merge over shared views.
		if (metadata != null && metadata.getExcelType() == ExcelType.COEDIT) {
			return getValuesCoedit(view_id, view_server, username, password, token, userId, private_key, excelTemplate);
		} else {
			return getValuesView(view_id, view_server, username, password, token, userId, private_key, excelTemplate);
		}
	}

	/**
	 * Pulls values for every view listed in this view's sharing object and returns the one with
	 * the highest sequence number. Because of the >= test, ties keep the earlier view: sequence
	 * numbers 5, 7, 7 give the first 7. If the sharing object lists no views, the result is null.
	 */
	private static ValuesViewDescriptor getValuesCoedit(String view_id, String view_server, String username, String password, String token,
			String userId, String private_key, String excelTemplate) {
		ValuesViewDescriptor response = null;


		// get sharing obj
		ViewSharing viewSharing = new ViewSharing(view_id, view_server, null, null, null);

		// The ViewSharing key carries only view id and server; its other three fields are null for
		// this lookup.
		SharingObj sharingObj = OrchestratorViewsMgmtUtil.getSharingObj(username, password, token, viewSharing);

		for (ViewSharingObj viewSharingObj : sharingObj.getSharingViewsObj()) {
			ValuesViewDescriptor temp = getValuesView(viewSharingObj.getViewSharing().getView_id(),
					viewSharingObj.getViewSharing().getView_server(), username, password, token, userId, private_key, excelTemplate);
			if (response != null && response.getSeqNum() >= temp.getSeqNum()) {
				continue;
			}

			response = temp;
		}

		return response;
	}

	/**
	 * Rebuilds one view's grid from a pull with client sequence number 0. When the first file is
	 * FULL it becomes the base matrix, and each later file is a delta pasted on top. Any file that
	 * fails to decrypt ends the work with FAILED_DECRYPT_DATA, and a pull with no usable first
	 * file gives ERROR_RETRIEVE_DATA. Both, like the OK result, carry the pull's sequence number.
	 * When excelTemplate is a path, the optional "template" file is also requested and written
	 * there.
	 */
	private static ValuesViewDescriptor getValuesView(String view_id, String view_server, String username, String password, String token, String userId,
			String private_key, String excelTemplate) {
		ValuesViewDescriptor valuesViewDescriptor = null;

		//get values from view server
		PullRequest pullRequest = new PullRequest();
		pullRequest.setClientSeqNum(Long.valueOf(0));
		pullRequest.setId(view_id);
		pullRequest.setViewServer(view_server);
		
		// The name "template" must match the filename checked when the optional files come back
		// below.
		if (excelTemplate != null) {
			List<String> optionalFilenameList = new LinkedList<>();
			optionalFilenameList.add("template");
			pullRequest.setOptionalFilenameList(optionalFilenameList);
		}

		PullResponse pullResponse = ViewServerUtil.pull(pullRequest, username, password, token);

		// The grid is rebuilt only when at least one file arrived and the first has a payload.
		// Otherwise the else branch reports ERROR_RETRIEVE_DATA.
		if (pullResponse.getFileList() != null && !pullResponse.getFileList().isEmpty() && pullResponse.getFileList().get(0).getData() != null) {

			String[][] values = null;

			// i marks where delta processing starts: 1 after a FULL base, otherwise 0.
			int i = 0;

			if (pullResponse.getFileList().get(0).getType() == FileType.FULL) {
				
				String decryptData = null;

				// The raw bytes are Base64-encoded and then decoded again by SdkKeyMgmtUtil to
				// give the text passed to Decrypt. The decrypted result is itself Base64 and is
				// decoded to UTF-8 cell text below.
				byte[] dataEncodedBase64 = Base64.encodeBase64(pullResponse.getFileList().get(i).getData());
				String jsonDataEncrypt = new String(SdkKeyMgmtUtil.b64decodeFromByteArray(dataEncodedBase64), Charset.forName("UTF8"));
				decryptData = SdkKeyMgmtUtil.Decrypt(jsonDataEncrypt, private_key, userId);
				// One file that cannot be decrypted abandons the whole view; no partial matrix is
				// returned.
				if (decryptData == null) {
					ValuesViewDescriptor valuesViewDescriptorError = new ValuesViewDescriptor(null, pullResponse.getSeqNum(), StatusCode.FAILED_DECRYPT_DATA);
					return valuesViewDescriptorError;
				}
				byte[] byteData = SdkKeyMgmtUtil.b64decode(decryptData);

				String newData = new String(byteData, Charset.forName("UTF8"));
				values = DataToMatrix(newData);

				i++;
			}

			for (; i < pullResponse.getFileList().size(); i++) {
				String decryptData = null;
				byte[] dataEncodedBase64 = Base64.encodeBase64(pullResponse.getFileList().get(i).getData());
				String jsonDataEncrypt = new String(SdkKeyMgmtUtil.b64decodeFromByteArray(dataEncodedBase64), Charset.forName("UTF8"));
				decryptData = SdkKeyMgmtUtil.Decrypt(jsonDataEncrypt, private_key, userId);
				if (decryptData == null) {
					ValuesViewDescriptor valuesViewDescriptorError = new ValuesViewDescriptor(null, pullResponse.getSeqNum(), StatusCode.FAILED_DECRYPT_DATA);
					return valuesViewDescriptorError;
				}
				byte[] byteData = SdkKeyMgmtUtil.b64decode(decryptData);

				String tempData = new String(byteData, Charset.forName("UTF8"));

				// delta format: column offset, row offset, cell data
				String[] split = tempData.split("\u001C");

				// split[2] holds the delta block in the same row and cell separators as a full
				// file. split[0] is its column offset and split[1] its row offset.
				String[][] tempValues = DataToMatrix(split[2]);

				// Grows the grid when the delta runs past the last row or column. Example: a 3x4
				// grid and a 3x3 delta at column 2, row 1 need 1+3=4 rows and 2+3=5 columns, so a
				// 4x5 grid is made.
				if (((Integer.parseInt(split[1]) + tempValues.length) > values.length)
						|| ((Integer.parseInt(split[0]) + tempValues[0].length) > values[0].length)) {
					int row = (Integer.parseInt(split[1]) + tempValues.length) > values.length ? (Integer.parseInt(split[1]) + tempValues.length)
							: values.length;
					int col = (Integer.parseInt(split[0]) + tempValues[0].length) > values[0].length ? (Integer.parseInt(split[0]) + tempValues[0].length)
							: values[0].length;

					String[][] newValues = new String[row][col];

					// New cells start as empty strings, so areas covered by neither the old grid
					// nor the delta read as blank, not null.
					for (int j = 0; j < row; j++) {
						for (int k = 0; k < col; k++) {
							newValues[j][k] = "";
						}
					}

					// The old grid is copied to the top-left, so existing cells keep their
					// coordinates. Its width is taken from its first row.
					for (int j = 0; j < values.length; j++) {
						for (int k = 0; k < values[0].length; k++) {
							newValues[j][k] = values[j][k];
						}
					}

					values = newValues;
				}

				// Delta cells overwrite whatever is there, including cells set by the base or by
				// earlier deltas, so files take effect in list order.
				for (int j = 0; j < tempValues.length; j++) {
					for (int k = 0; k < tempValues[0].length; k++) {
						values[j + Integer.parseInt(split[1])][k + Integer.parseInt(split[0])] = tempValues[j][k];
					}
				}
			}
			
			// Template handling runs after the grid is built, and its outcome never changes the
			// returned status.
			if (excelTemplate != null) {
				for (FileBlob optFile: pullResponse.getOptionalFileList()) {
					if (optFile.getFilename().equals("template")) {
						String decryptXls = null;

						byte[] xlsEncodedBase64 = Base64.encodeBase64(optFile.getData());
						String jsonXlsEncrypt = new String(SdkKeyMgmtUtil.b64decodeFromByteArray(xlsEncodedBase64), Charset.forName("UTF8"));
						decryptXls = SdkKeyMgmtUtil.Decrypt(jsonXlsEncrypt, private_key, userId);
						
						// A template that fails to decrypt is skipped without an error, unlike the
						// data files.
						if (decryptXls != null) {
							byte[] byteXls = SdkKeyMgmtUtil.b64decode(decryptXls);
							
							try {
								// Write failures, such as a bad path, are logged and swallowed, so
								// the values are still returned.
								File templateFile=new File(excelTemplate);
			                    FileUtils.writeByteArrayToFile(templateFile,byteXls);
							} catch (Exception e) {
								log.error("Error in writing Excel template to file: " + excelTemplate, e);
							}
						}

					}
				}
			}

			valuesViewDescriptor = new ValuesViewDescriptor(values, pullResponse.getSeqNum(), StatusCode.OK);
			return valuesViewDescriptor;
		} else {
			// This error result still carries the pull's sequence number.
			ValuesViewDescriptor valuesViewDescriptorError = new ValuesViewDescriptor(null, pullResponse.getSeqNum(), StatusCode.ERROR_RETRIEVE_DATA);
			return valuesViewDescriptorError;
		}
	}
	
    /**
     * Public variant with no template handling. It returns Object cells and a descriptor without a
     * sequence number. Unlike the private version, it checks each delta before applying it. Fewer
     * than three parts, non-numeric or negative offsets, a missing base matrix, or an offset plus
     * size beyond Integer.MAX_VALUE all give ERROR_RETRIEVE_DATA.
     */
    public static ValuesViewDescriptor getValuesView(String view_id, String view_server, String username,
            String password, String token, String userId, String private_key) {
        ValuesViewDescriptor valuesViewDescriptor = null;
        PullRequest pullRequest = new PullRequest();
        pullRequest.setClientSeqNum(0L);
        pullRequest.setId(view_id);
        pullRequest.setViewServer(view_server);
        PullResponse pullResponse = pull(pullRequest, username, password, token);

        Object[][] values = null;
        if (pullResponse.getFileList() != null && !pullResponse.getFileList().isEmpty() && pullResponse.getFileList().get(0).getData() != null) {
            int i = 0;
            if (pullResponse.getFileList().get(0).getType() == FileType.FULL) {
                String decryptData = null;
                byte[] dataEncodedBase64 = Base64.encodeBase64(pullResponse.getFileList().get(i).getData());
                String jsonDataEncrypt = new String(SdkKeyMgmtUtil.b64decodeFromByteArray(dataEncodedBase64),
                        Charset.forName("UTF8"));
                decryptData = SdkKeyMgmtUtil.Decrypt(jsonDataEncrypt, private_key, userId);
                if (decryptData == null) {
                    ValuesViewDescriptor valuesViewDescriptorError = new ValuesViewDescriptor(null,
                            StatusCode.FAILED_DECRYPT_DATA);
                    return valuesViewDescriptorError;
                }
                byte[] byteData = SdkKeyMgmtUtil.b64decode(decryptData);
                String newData = new String(byteData, Charset.forName("UTF8"));
                values = DataToMatrix(newData);
                i++;
            }
            // Each remaining file is a delta: "<colOffset>\u001C<rowOffset>\u001C<matrix>"
            for (; i < pullResponse.getFileList().size(); i++) {
                String decryptData = null;
                byte[] dataEncodedBase64 = Base64.encodeBase64(pullResponse.getFileList().get(i).getData());
                String jsonDataEncrypt = new String(SdkKeyMgmtUtil.b64decodeFromByteArray(dataEncodedBase64),
                        Charset.forName("UTF8"));
                decryptData = SdkKeyMgmtUtil.Decrypt(jsonDataEncrypt, private_key, userId);
                if (decryptData == null) {
                    ValuesViewDescriptor valuesViewDescriptorError = new ValuesViewDescriptor(null,
                            StatusCode.FAILED_DECRYPT_DATA);
                    return valuesViewDescriptorError;
                }
                byte[] byteData = SdkKeyMgmtUtil.b64decode(decryptData);
                String tempData = new String(byteData, Charset.forName("UTF8"));
                String[] split = tempData.split("\u001C");
                if (split.length < 3) {
                    return new ValuesViewDescriptor(null, StatusCode.ERROR_RETRIEVE_DATA);
                }
                int colOffset;
                int rowOffset;
                try {
                    colOffset = Integer.parseInt(split[0]);
                    rowOffset = Integer.parseInt(split[1]);
                } catch (NumberFormatException e) {
                    log.error("Invalid delta offsets", e);
                    return new ValuesViewDescriptor(null, StatusCode.ERROR_RETRIEVE_DATA);
                }
                Object[][] tempValues = DataToMatrix(split[2]);
                // values is still null when the first file was not FULL, so a delta with no base
                // to land on is rejected. The overflow tests subtract instead of add: with
                // rowOffset 2147483000 and 1000 delta rows, 1000 > 647 rejects it before rowOffset
                // + length could wrap negative.
                if (values == null || colOffset < 0 || rowOffset < 0
                        || tempValues.length > Integer.MAX_VALUE - rowOffset
                        || tempValues[0].length > Integer.MAX_VALUE - colOffset) {
                    return new ValuesViewDescriptor(null, StatusCode.ERROR_RETRIEVE_DATA);
                }
                // Grow the matrix when the delta reaches beyond its current bounds
                if (rowOffset + tempValues.length > values.length
                        || colOffset + tempValues[0].length > values[0].length) {
                    int row, col;
                    if (rowOffset + tempValues.length > values.length) {
                        row = rowOffset + tempValues.length;
                    } else {
                        row = values.length;
                    }
                    if (colOffset + tempValues[0].length > values[0].length) {
                        col = colOffset + tempValues[0].length;
                    } else {
                        col = values[0].length;
                    }
                    Object[][] newValues = new Object[row][col];

                    // As in the String version, new cells are prefilled with empty strings, so
                    // gaps read as empty text.
                    for (int j = 0; j < row; j++) {
                        for (int k = 0; k < col; k++) {
                            newValues[j][k] = "";
                        }
                    }
                    for (int j = 0; j < values.length; j++) {
                        for (int k = 0; k < values[0].length; k++) {
                            newValues[j][k] = values[j][k];
                        }
                    }
                    values = newValues;
                }
                for (int j = 0; j < tempValues.length; j++) {
                    for (int k = 0; k < tempValues[0].length; k++) {
                        // The offsets were parsed and bounds-checked above, so the paste uses them
                        // directly.
                        values[rowOffset + j][colOffset + k] = tempValues[j][k];
                    }
                }
            }
            valuesViewDescriptor = new ValuesViewDescriptor(values, StatusCode.OK);
            return valuesViewDescriptor;
        }
        ValuesViewDescriptor valuesViewDescriptorError = new ValuesViewDescriptor(null, StatusCode.ERROR_RETRIEVE_DATA);
        return valuesViewDescriptorError;
    }

	/**
	 * Reads the view's current sequence number with a GET to /viewserver/pull/getSeqNumber/
	 * followed by viewId. There are three outcomes: the parsed number on 200, null on any other
	 * status, and Long.MIN_VALUE when the request or the number parsing throws. Callers must check
	 * for both null and MIN_VALUE.
	 */
	public static Long getSeqNumber(String username, String password, String token, String viewId, String viewServer) {
		Long seqNum = null;
		
		try {
			Invocation.Builder builder = client.target(viewServer).path("/viewserver/pull/getSeqNumber/" + viewId)
					.request(MediaType.APPLICATION_JSON);

	        builder = SdkHttpUtil.addAuthHeaders(builder, username, password, token);

			Response response = builder.header("X-ENDPOINT", "SDK").get(Response.class);
	
			if (response.getStatus() == 200) {
				String seqNumber = response.readEntity(String.class);
				// A body that is not a plain integer throws NumberFormatException here and ends in
				// the MIN_VALUE branch.
				seqNum = Long.valueOf(seqNumber);
			}
			response.close();
		} catch (Exception e){
			seqNum = Long.MIN_VALUE;
		}
		

		return seqNum;
	}

	/**
	 * Turns text into a grid by splitting rows on the ASCII record separator \036 and cells on the
	 * unit separator \037. The limit of -1 keeps trailing empty rows and cells. The first row
	 * fixes the width, so later rows must not have more cells than it, and shorter rows leave null
	 * at the end. Example: "a\037b\036c" gives [[a, b], [c, null]].
	 */
	private static String[][] DataToMatrix(String data) {

		String[][] result = null;

		String[] rows = data.split("\036", -1);
		int size = rows.length; 
		int i = 0;
		for (String row : rows) {
			String[] cells = row.split("\037", -1);
			if (result == null) {
				result = new String[size][cells.length];
			}
			for (int j = 0; j < cells.length; j++) {
				result[i][j] = cells[j];
			}
			i++;

		}

		return result;

	}

}
