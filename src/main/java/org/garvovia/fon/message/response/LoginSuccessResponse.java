package org.garvovia.fon.message.response;

/**
 * The server's login success: only its status, broadcast as the new account's reply is.
 */
public class LoginSuccessResponse extends NewAccountResponse {
}
