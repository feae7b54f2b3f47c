package net.syvara.sdk.viewserver;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.Charset;

import javax.net.ssl.SSLContext;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import net.syvara.sdk.Sdk;
import net.syvara.sdk.StatusCode;
import net.syvara.sdk.model.SdkKeyMgmtUtil;
import net.syvara.sdk.model.ValuesViewDescriptor;
import net.syvara.sdk.viewserver.model.FileType;
import net.syvara.sdk.viewserver.model.PullRequest;
import net.syvara.sdk.viewserver.model.PullResponse;
import net.syvara.sdk.viewserver.model.PushRequest;
import net.syvara.sdk.viewserver.model.PushResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.glassfish.jersey.SslConfigurator;

public class ViewServerUtil {
    public static Logger log = Logger.getLogger(Sdk.class.getName());

    private static SSLContext ssl = SslConfigurator.newInstance().createSSLContext();
    private static Client client = ClientBuilder.newBuilder().sslContext(ssl).build();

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
        }

        return pushResponse;
    }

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
        }

        return pushResponse;
    }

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
        }
        return pullResponse;
    }

    public static ValuesViewDescriptor getValuesView(String view_id, String view_server, String username,
            String password, String userId, String private_key) {
        ValuesViewDescriptor valuesViewDescriptor = null;
        PullRequest pullRequest = new PullRequest();
        pullRequest.setClientSeqNum(0L);
        pullRequest.setId(view_id);
        pullRequest.setViewServer(view_server);
        PullResponse pullResponse = pull(pullRequest, username, password);

        Object[][] values = null;
        if (pullResponse.getFileList() != null && pullResponse.getFileList().get(0).getData() != null) {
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

    // Rows are separated by \u001E, cells within a row by \u001F
    private static Object[][] DataToMatrix(String data) {
        Object[][] result = null;
        String[] rows = data.split("\u001E", -1);
        int size = rows.length;
        int i = 0;
        for (String row : rows) {
            String[] cells = row.split("\u001F", -1);
            if (result == null)
                result = new Object[size][cells.length];
            for (int j = 0; j < cells.length; j++) {
                result[i][j] = cells[j];
            }
            i++;
        }
        return result;
    }
}
