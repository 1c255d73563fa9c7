// Stand-in for the Zendesk SDK's error answer (com.zendesk.service.ErrorResponse; the SDK is not served):
// the HTTP status (0 when no answer came) and the reason.
package com.zendesk.service;

public class ErrorResponse {
    public final int status;
    public final String reason;

    public ErrorResponse(int status, String reason) {
        this.status = status;
        this.reason = reason;
    }
}
