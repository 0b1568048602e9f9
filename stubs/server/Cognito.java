/*
 * Part of the local stand-in server (stubs/server): a plain stand-in of the Cognito user pool
 * "us-east-1_SurveyMgr" (app client "surveymanagerclient") that the AWS Cognito SDK signs in to.
 * It speaks the SDK's JSON protocol (POST / with X-Amz-Target AWSCognitoIdentityProviderService.<Op>
 * and application/x-amz-json-1.1 both ways) and keeps its users in <stateDir>/users.json, keyed
 * by user name (keys starting with "_" are notes): sub, password, confirmed, attributes, and the
 * codes waiting for an answer. Sign-in is SRP-6a as the SDK computes it (RFC 5054 3072-bit group,
 * g = 2, k = H(N|g), HKDF "Caldera Derived Key"), so the password claim signature is checked for
 * real. Every code is made per request and logged as "CODE <username> <code>".
 */
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Cognito {

    static final String POOL_ID = "us-east-1_SurveyMgr";
    static final String CLIENT_ID = "surveymanagerclient";
    static final String ISSUER = "https://cognito-idp.us-east-1.amazonaws.com/" + POOL_ID;
    private static final String POOL_NAME = POOL_ID.split("_", 2)[1];
    private static final String CONTENT_TYPE = "application/x-amz-json-1.1";
    private static final long TOKEN_SECONDS = 3600;
    private static final long REFRESH_SECONDS = 30L * 24 * 3600;

    private static final BigInteger N = new BigInteger(
            "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DD"
            + "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
            + "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F"
            + "83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3B"
            + "E39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA0510"
            + "15728E5A8AAAC42DAD33170D04507A33A85521ABDF1CBA64ECFB850458DBEF0A8AEA71575D060C7DB3970F85A6E1E4C7"
            + "ABF5AE8CDB0933D71E8C94E04A25619DCEE3D2261AD2EE6BF12FFA06D98A0864D87602733EC86A64521F2B18177B200C"
            + "BBE117577A615D6C770988C0BAD946E208E24FA074E5AB3143DB5BFCE0FD108E4B82D120A93AD2CAFFFFFFFFFFFFFFFF",
            16);
    private static final BigInteger G = BigInteger.valueOf(2);
    private static final BigInteger K = new BigInteger(1, sha256(N.toByteArray(), G.toByteArray()));

    /** An error the SDK turns into the named Cognito exception. */
    static final class Fault extends Exception {
        final String type;

        Fault(String type, String message) {
            super(message);
            this.type = type;
        }
    }

    /** A PASSWORD_VERIFIER challenge waiting for its answer, found by its secret block. */
    private static final class SrpChallenge {
        final String username;
        final String secretBlock;
        final BigInteger a;
        final BigInteger b;
        final BigInteger bigB;

        SrpChallenge(String username, String secretBlock, BigInteger a, BigInteger b, BigInteger bigB) {
            this.username = username;
            this.secretBlock = secretBlock;
            this.a = a;
            this.b = b;
            this.bigB = bigB;
        }
    }

    private final Path usersFile;
    private final byte[] tokenKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, SrpChallenge> challenges = new HashMap<>();
    private final Map<String, String> newPasswordSessions = new HashMap<>();

    Cognito(Path dataDir, Path stateDir) throws IOException {
        usersFile = stateDir.resolve("users.json");
        if (!Files.exists(usersFile)) {
            Path seed = dataDir.resolve("users.json");
            String text = Files.exists(seed) ? Files.readString(seed) : "{}";
            StandInServer.writeFile(usersFile, text.getBytes(StandardCharsets.UTF_8));
        }
        synchronized (this) {
            save(load());
        }
        Path keyFile = stateDir.resolve("token.key");
        if (!Files.exists(keyFile)) {
            byte[] key = new byte[32];
            random.nextBytes(key);
            StandInServer.writeFile(keyFile, key);
        }
        tokenKey = Files.readAllBytes(keyFile);
    }

    /** The user name of the user with this sub, or null. */
    synchronized String usernameForSub(String sub) throws IOException {
        for (Map.Entry<String, Map<String, Object>> entry : load().entrySet()) {
            if (sub != null && sub.equals(entry.getValue().get("sub"))) {
                return entry.getKey();
            }
        }
        return null;
    }

    void handle(HttpExchange exchange) throws IOException {
        String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
        String op = target == null ? "" : target.substring(target.indexOf('.') + 1);
        StandInServer.note(op);
        exchange.getResponseHeaders().set("x-amzn-RequestId", UUID.randomUUID().toString());
        byte[] answer;
        int status = 200;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new Fault("InvalidParameterException", "POST expected");
            }
            Map<String, Object> request = Json.parseObject(
                    new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8));
            Map<String, Object> result;
            synchronized (this) {
                Map<String, Map<String, Object>> users = load();
                result = run(op, request, users);
                save(users);
            }
            answer = Json.write(result).getBytes(StandardCharsets.UTF_8);
        } catch (Fault fault) {
            status = 400;
            exchange.getResponseHeaders().set("x-amzn-ErrorType", fault.type + ":");
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("__type", fault.type);
            error.put("message", fault.getMessage());
            answer = Json.write(error).getBytes(StandardCharsets.UTF_8);
            StandInServer.note(op + " " + fault.type);
        } catch (IllegalArgumentException e) {
            status = 400;
            answer = ("{\"__type\":\"SerializationException\",\"message\":" + Json.write(e.getMessage()) + "}")
                    .getBytes(StandardCharsets.UTF_8);
        }
        StandInServer.send(exchange, status, CONTENT_TYPE, answer);
    }

    private Map<String, Object> run(String op, Map<String, Object> request,
                                    Map<String, Map<String, Object>> users) throws Fault {
        switch (op) {
            case "SignUp": return signUp(request, users);
            case "ConfirmSignUp": return confirmSignUp(request, users);
            case "ResendConfirmationCode": return resendConfirmationCode(request, users);
            case "InitiateAuth": return initiateAuth(request, users);
            case "RespondToAuthChallenge": return respondToAuthChallenge(request, users);
            case "GetUser": return getUser(request, users);
            case "UpdateUserAttributes": return updateUserAttributes(request, users);
            case "ForgotPassword": return forgotPassword(request, users);
            case "ConfirmForgotPassword": return confirmForgotPassword(request, users);
            default: throw new Fault("UnknownOperationException", "Unknown operation " + op);
        }
    }

    // ---- sign-up and codes ----

    private Map<String, Object> signUp(Map<String, Object> request, Map<String, Map<String, Object>> users)
            throws Fault {
        checkClient(request);
        String username = required(request, "Username");
        // No password policy is applied, here or when a password is later set, whereas Cognito
        // rejects a password that fails the pool's policy with InvalidPasswordException.
        String password = required(request, "Password");
        if (users.containsKey(username)) {
            throw new Fault("UsernameExistsException", "User already exists");
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("sub", UUID.randomUUID().toString());
        user.put("password", password);
        user.put("confirmed", false);
        Map<String, Object> attributes = new LinkedHashMap<>();
        putAttributes(attributes, request.get("UserAttributes"));
        user.put("attributes", attributes);
        completeUser(user);
        users.put(username, user);
        user.put("confirmationCode", newCode(username));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("UserConfirmed", false);
        result.put("UserSub", user.get("sub"));
        result.put("CodeDeliveryDetails", delivery(username, user));
        return result;
    }

    private Map<String, Object> confirmSignUp(Map<String, Object> request,
                                              Map<String, Map<String, Object>> users) throws Fault {
        checkClient(request);
        String username = required(request, "Username");
        Map<String, Object> user = knownUser(users, username, "Username/client id combination not found.");
        if (Boolean.TRUE.equals(user.get("confirmed"))) {
            throw new Fault("NotAuthorizedException", "User cannot be confirmed. Current status is CONFIRMED");
        }
        checkCode(user, "confirmationCode", required(request, "ConfirmationCode"));
        user.put("confirmed", true);
        return new LinkedHashMap<>();
    }

    private Map<String, Object> resendConfirmationCode(Map<String, Object> request,
                                                       Map<String, Map<String, Object>> users) throws Fault {
        checkClient(request);
        String username = required(request, "Username");
        Map<String, Object> user = knownUser(users, username, "Username/client id combination not found.");
        if (Boolean.TRUE.equals(user.get("confirmed"))) {
            throw new Fault("InvalidParameterException", "User is already confirmed.");
        }
        user.put("confirmationCode", newCode(username));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("CodeDeliveryDetails", delivery(username, user));
        return result;
    }

    private Map<String, Object> forgotPassword(Map<String, Object> request,
                                               Map<String, Map<String, Object>> users) throws Fault {
        checkClient(request);
        String username = required(request, "Username");
        Map<String, Object> user = knownUser(users, username, "Username/client id combination not found.");
        user.put("passwordResetCode", newCode(username));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("CodeDeliveryDetails", delivery(username, user));
        return result;
    }

    private Map<String, Object> confirmForgotPassword(Map<String, Object> request,
                                                      Map<String, Map<String, Object>> users) throws Fault {
        checkClient(request);
        String username = required(request, "Username");
        Map<String, Object> user = knownUser(users, username, "Username/client id combination not found.");
        checkCode(user, "passwordResetCode", required(request, "ConfirmationCode"));
        setPassword(user, required(request, "Password"));
        return new LinkedHashMap<>();
    }

    // ---- sign-in ----

    private Map<String, Object> initiateAuth(Map<String, Object> request,
                                             Map<String, Map<String, Object>> users) throws Fault {
        checkClient(request);
        String flow = String.valueOf(request.get("AuthFlow"));
        Map<String, Object> parameters = map(request.get("AuthParameters"));
        if (flow.equals("USER_SRP_AUTH")) {
            String username = required(parameters, "USERNAME");
            Map<String, Object> user = knownUser(users, username, "User does not exist.");
            BigInteger a = new BigInteger(required(parameters, "SRP_A"), 16);
            if (a.mod(N).signum() == 0) {
                throw new Fault("InvalidParameterException", "SRP_A cannot be 0");
            }
            BigInteger salt = new BigInteger((String) user.get("salt"), 16);
            BigInteger v = G.modPow(passwordHash(salt, username, (String) user.get("password")), N);
            BigInteger b;
            BigInteger bigB;
            do {
                b = new BigInteger(1024, random).mod(N);
                bigB = K.multiply(v).add(G.modPow(b, N)).mod(N);
            } while (bigB.signum() == 0);
            byte[] block = new byte[64];
            random.nextBytes(block);
            String secretBlock = Base64.getEncoder().encodeToString(block);
            // The challenge stays in memory with no expiry until it is answered, whereas Cognito
            // lets an unanswered sign-in session lapse after a limited time.
            challenges.put(secretBlock, new SrpChallenge(username, secretBlock, a, b, bigB));

            Map<String, Object> challenge = new LinkedHashMap<>();
            challenge.put("SALT", salt.toString(16));
            challenge.put("SRP_B", bigB.toString(16));
            challenge.put("SECRET_BLOCK", secretBlock);
            challenge.put("USER_ID_FOR_SRP", username);
            challenge.put("USERNAME", username);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("ChallengeName", "PASSWORD_VERIFIER");
            result.put("ChallengeParameters", challenge);
            return result;
        } else if (flow.equals("REFRESH_TOKEN_AUTH") || flow.equals("REFRESH_TOKEN")) {
            Map<String, Object> claims = verifyToken(required(parameters, "REFRESH_TOKEN"), "refresh",
                    "Invalid Refresh Token");
            String username = (String) claims.get("username");
            Map<String, Object> user = knownUser(users, username, "User does not exist.");
            return signedIn(username, user, false);
        }
        throw new Fault("InvalidParameterException", "Unsupported AuthFlow " + flow);
    }

    private Map<String, Object> respondToAuthChallenge(Map<String, Object> request,
                                                       Map<String, Map<String, Object>> users) throws Fault {
        checkClient(request);
        String name = String.valueOf(request.get("ChallengeName"));
        Map<String, Object> responses = map(request.get("ChallengeResponses"));
        if (name.equals("PASSWORD_VERIFIER")) {
            SrpChallenge challenge = challenges.remove(required(responses, "PASSWORD_CLAIM_SECRET_BLOCK"));
            if (challenge == null) {
                throw new Fault("NotAuthorizedException", "Invalid session for the user.");
            }
            Map<String, Object> user = knownUser(users, challenge.username, "User does not exist.");
            if (!passwordClaimHolds(challenge, user, required(responses, "TIMESTAMP"),
                    required(responses, "PASSWORD_CLAIM_SIGNATURE"))) {
                throw new Fault("NotAuthorizedException", "Incorrect username or password.");
            }
            if (!Boolean.TRUE.equals(user.get("confirmed"))) {
                throw new Fault("UserNotConfirmedException", "User is not confirmed.");
            }
            if (Boolean.TRUE.equals(user.get("temporaryPassword"))) {
                return newPasswordChallenge(challenge.username, user);
            }
            return signedIn(challenge.username, user, true);
        } else if (name.equals("NEW_PASSWORD_REQUIRED")) {
            String username = newPasswordSessions.remove(String.valueOf(request.get("Session")));
            if (username == null) {
                throw new Fault("NotAuthorizedException", "Invalid session for the user, session is expired.");
            }
            Map<String, Object> user = knownUser(users, username, "User does not exist.");
            setPassword(user, required(responses, "NEW_PASSWORD"));
            Map<String, Object> attributes = map(user.get("attributes"));
            for (Map.Entry<String, Object> entry : responses.entrySet()) {
                if (entry.getKey().startsWith("userAttributes.")) {
                    attributes.put(entry.getKey().substring("userAttributes.".length()),
                            String.valueOf(entry.getValue()));
                }
            }
            user.put("attributes", attributes);
            user.remove("temporaryPassword");
            return signedIn(username, user, true);
        }
        throw new Fault("InvalidParameterException", "Unsupported ChallengeName " + name);
    }

    private Map<String, Object> newPasswordChallenge(String username, Map<String, Object> user) {
        byte[] bytes = new byte[48];
        random.nextBytes(bytes);
        String session = Base64.getEncoder().encodeToString(bytes);
        newPasswordSessions.put(session, username);
        Map<String, Object> shown = new LinkedHashMap<>(map(user.get("attributes")));
        List<Object> required = new ArrayList<>();
        Object listed = user.get("requiredAttributes");
        if (listed instanceof List) {
            for (Object attribute : (List<?>) listed) {
                required.add("userAttributes." + attribute);
                shown.remove(String.valueOf(attribute));
            }
        }
        Map<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("USER_ID_FOR_SRP", username);
        parameters.put("requiredAttributes", Json.write(required));
        parameters.put("userAttributes", Json.write(shown));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("ChallengeName", "NEW_PASSWORD_REQUIRED");
        result.put("Session", session);
        result.put("ChallengeParameters", parameters);
        return result;
    }

    /** Checks PASSWORD_CLAIM_SIGNATURE the way the SDK makes it. */
    private boolean passwordClaimHolds(SrpChallenge challenge, Map<String, Object> user,
                                       String timestamp, String signature) throws Fault {
        BigInteger salt = new BigInteger((String) user.get("salt"), 16);
        BigInteger x = passwordHash(salt, challenge.username, (String) user.get("password"));
        BigInteger v = G.modPow(x, N);
        BigInteger u = new BigInteger(1, sha256(challenge.a.toByteArray(), challenge.bigB.toByteArray()));
        if (u.signum() == 0) {
            return false;
        }
        BigInteger s = challenge.a.multiply(v.modPow(u, N)).modPow(challenge.b, N);
        byte[] key = hkdf(s.toByteArray(), u.toByteArray(), "Caldera Derived Key", 16);
        byte[] expected;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            mac.update(POOL_NAME.getBytes(StandardCharsets.UTF_8));
            mac.update(challenge.username.getBytes(StandardCharsets.UTF_8));
            mac.update(Base64.getDecoder().decode(challenge.secretBlock));
            expected = mac.doFinal(timestamp.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        byte[] given;
        try {
            given = Base64.getDecoder().decode(signature);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return MessageDigest.isEqual(expected, given);
    }

    // ---- signed-in calls ----

    private Map<String, Object> getUser(Map<String, Object> request, Map<String, Map<String, Object>> users)
            throws Fault {
        Map<String, Object> claims = verifyToken(required(request, "AccessToken"), "access", "Invalid Access Token");
        String username = (String) claims.get("username");
        Map<String, Object> user = knownUser(users, username, "User does not exist.");
        List<Object> attributes = new ArrayList<>();
        attributes.add(attribute("sub", (String) user.get("sub")));
        for (Map.Entry<String, Object> entry : map(user.get("attributes")).entrySet()) {
            attributes.add(attribute(entry.getKey(), String.valueOf(entry.getValue())));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("Username", username);
        result.put("UserAttributes", attributes);
        return result;
    }

    private Map<String, Object> updateUserAttributes(Map<String, Object> request,
                                                     Map<String, Map<String, Object>> users) throws Fault {
        Map<String, Object> claims = verifyToken(required(request, "AccessToken"), "access", "Invalid Access Token");
        Map<String, Object> user = knownUser(users, (String) claims.get("username"), "User does not exist.");
        Map<String, Object> attributes = map(user.get("attributes"));
        putAttributes(attributes, request.get("UserAttributes"));
        user.put("attributes", attributes);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("CodeDeliveryDetailsList", new ArrayList<>());
        return result;
    }

    // ---- tokens ----

    private Map<String, Object> signedIn(String username, Map<String, Object> user, boolean withRefresh) {
        long now = System.currentTimeMillis() / 1000;
        String sub = (String) user.get("sub");

        Map<String, Object> id = new LinkedHashMap<>();
        id.put("sub", sub);
        id.put("aud", CLIENT_ID);
        id.put("token_use", "id");
        id.put("auth_time", now);
        id.put("iss", ISSUER);
        id.put("cognito:username", username);
        for (Map.Entry<String, Object> entry : map(user.get("attributes")).entrySet()) {
            id.putIfAbsent(entry.getKey(), entry.getValue());
        }
        id.put("exp", now + TOKEN_SECONDS);
        id.put("iat", now);

        Map<String, Object> access = new LinkedHashMap<>();
        access.put("sub", sub);
        access.put("token_use", "access");
        access.put("scope", "aws.cognito.signin.user.admin");
        access.put("auth_time", now);
        access.put("iss", ISSUER);
        access.put("exp", now + TOKEN_SECONDS);
        access.put("iat", now);
        access.put("jti", UUID.randomUUID().toString());
        access.put("client_id", CLIENT_ID);
        access.put("username", username);

        Map<String, Object> auth = new LinkedHashMap<>();
        auth.put("AccessToken", sign(access));
        auth.put("ExpiresIn", TOKEN_SECONDS);
        auth.put("IdToken", sign(id));
        // The refresh token is a signed JWT like the other two, whereas Cognito's refresh tokens
        // are encrypted and opaque to the client.
        if (withRefresh) {
            Map<String, Object> refresh = new LinkedHashMap<>();
            refresh.put("sub", sub);
            refresh.put("token_use", "refresh");
            refresh.put("iss", ISSUER);
            refresh.put("client_id", CLIENT_ID);
            refresh.put("username", username);
            refresh.put("exp", now + REFRESH_SECONDS);
            refresh.put("iat", now);
            refresh.put("jti", UUID.randomUUID().toString());
            auth.put("RefreshToken", sign(refresh));
        }
        auth.put("TokenType", "Bearer");

        Map<String, Object> result = new LinkedHashMap<>();
        result.put("AuthenticationResult", auth);
        result.put("ChallengeParameters", new LinkedHashMap<>());
        return result;
    }

    /** header.payload.signature, base64url, signed with this server's HMAC key. */
    private String sign(Map<String, Object> claims) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String header = encoder.encodeToString("{\"kid\":\"standin\",\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8));
        String payload = encoder.encodeToString(Json.write(claims).getBytes(StandardCharsets.UTF_8));
        return header + "." + payload + "." + encoder.encodeToString(hmac(tokenKey, header + "." + payload));
    }

    private Map<String, Object> verifyToken(String token, String use, String invalid) throws Fault {
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            throw new Fault("NotAuthorizedException", invalid);
        }
        Map<String, Object> claims;
        try {
            byte[] given = Base64.getUrlDecoder().decode(parts[2]);
            if (!MessageDigest.isEqual(given, hmac(tokenKey, parts[0] + "." + parts[1]))) {
                throw new Fault("NotAuthorizedException", invalid);
            }
            claims = Json.parseObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            throw new Fault("NotAuthorizedException", invalid);
        }
        if (!use.equals(claims.get("token_use"))) {
            throw new Fault("NotAuthorizedException", invalid);
        }
        if (((Number) claims.get("exp")).longValue() <= System.currentTimeMillis() / 1000) {
            throw new Fault("NotAuthorizedException",
                    use.equals("refresh") ? "Refresh Token has expired" : "Access Token has expired");
        }
        return claims;
    }

    // ---- users ----

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> load() throws IOException {
        Map<String, Object> raw = Json.parseObject(Files.readString(usersFile));
        Map<String, Map<String, Object>> users = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : raw.entrySet()) {
            if (entry.getKey().startsWith("_")) {
                continue;
            }
            Map<String, Object> user = (Map<String, Object>) entry.getValue();
            completeUser(user);
            users.put(entry.getKey(), user);
        }
        return users;
    }

    private void save(Map<String, Map<String, Object>> users) throws IOException {
        StandInServer.writeFile(usersFile, Json.write(users).getBytes(StandardCharsets.UTF_8));
    }

    /** Gives a user the sub and SRP salt it lacks. */
    private void completeUser(Map<String, Object> user) {
        user.putIfAbsent("sub", UUID.randomUUID().toString());
        user.putIfAbsent("attributes", new LinkedHashMap<String, Object>());
        if (!(user.get("salt") instanceof String)) {
            user.put("salt", newSalt());
        }
    }

    private void setPassword(Map<String, Object> user, String password) {
        user.put("password", password);
        user.put("salt", newSalt());
    }

    private String newSalt() {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        return new BigInteger(1, salt).toString(16);
    }

    private static Map<String, Object> knownUser(Map<String, Map<String, Object>> users, String username,
                                                 String message) throws Fault {
        Map<String, Object> user = username == null ? null : users.get(username);
        if (user == null) {
            throw new Fault("UserNotFoundException", message);
        }
        return user;
    }

    /**
     * The code is only written to the log and stored on the user's record, whereas Cognito sends
     * it by email or SMS. Unlike Cognito's codes, it never expires: it stays valid until it is
     * used or a new code replaces it.
     */
    private String newCode(String username) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        StandInServer.log("CODE " + username + " " + code);
        return code;
    }

    private static void checkCode(Map<String, Object> user, String field, String given) throws Fault {
        Object expected = user.get(field);
        if (expected == null || !expected.equals(given)) {
            throw new Fault("CodeMismatchException", "Invalid verification code provided, please try again.");
        }
        user.remove(field);
    }

    private static Map<String, Object> delivery(String username, Map<String, Object> user) {
        Map<String, Object> attributes = map(user.get("attributes"));
        Object phone = attributes.get("phone_number");
        Map<String, Object> details = new LinkedHashMap<>();
        if (phone == null && attributes.get("email") != null) {
            String email = String.valueOf(attributes.get("email"));
            details.put("AttributeName", "email");
            details.put("DeliveryMedium", "EMAIL");
            details.put("Destination", email.charAt(0) + "***" + email.substring(Math.max(0, email.indexOf('@'))));
        } else {
            String number = phone != null ? String.valueOf(phone) : username;
            int shown = Math.min(4, number.length());
            details.put("AttributeName", "phone_number");
            details.put("DeliveryMedium", "SMS");
            details.put("Destination", "+*******" + number.substring(number.length() - shown));
        }
        return details;
    }

    private static void putAttributes(Map<String, Object> attributes, Object list) {
        if (list instanceof List) {
            for (Object item : (List<?>) list) {
                Map<String, Object> attribute = map(item);
                if (attribute.get("Name") != null && !"sub".equals(attribute.get("Name"))) {
                    Object value = attribute.get("Value");
                    attributes.put(String.valueOf(attribute.get("Name")), value == null ? "" : String.valueOf(value));
                }
            }
        }
    }

    private static Map<String, Object> attribute(String name, String value) {
        Map<String, Object> attribute = new LinkedHashMap<>();
        attribute.put("Name", name);
        attribute.put("Value", value);
        return attribute;
    }

    private static void checkClient(Map<String, Object> request) throws Fault {
        if (!CLIENT_ID.equals(request.get("ClientId"))) {
            throw new Fault("ResourceNotFoundException",
                    "User pool client " + request.get("ClientId") + " does not exist.");
        }
    }

    private static String required(Map<String, Object> map, String name) throws Fault {
        Object value = map.get(name);
        if (value == null) {
            throw new Fault("InvalidParameterException", "Missing required parameter " + name);
        }
        return String.valueOf(value);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    // ---- SRP arithmetic, as the SDK does it ----

    /** x = H(salt | H(poolName | userId | ":" | password)). */
    private static BigInteger passwordHash(BigInteger salt, String userId, String password) {
        byte[] userIdHash = sha256((POOL_NAME + userId + ":" + password).getBytes(StandardCharsets.UTF_8));
        return new BigInteger(1, sha256(salt.toByteArray(), userIdHash));
    }

    private static byte[] sha256(byte[]... parts) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (byte[] part : parts) {
                digest.update(part);
            }
            return digest.digest();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(byte[] key, String text) {
        return hmac(key, text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** RFC 5869 HKDF-SHA256 with one output block. */
    private static byte[] hkdf(byte[] ikm, byte[] salt, String info, int length) {
        byte[] prk = hmac(salt, ikm);
        byte[] infoBytes = info.getBytes(StandardCharsets.UTF_8);
        byte[] input = new byte[infoBytes.length + 1];
        System.arraycopy(infoBytes, 0, input, 0, infoBytes.length);
        input[infoBytes.length] = 1;
        byte[] okm = new byte[length];
        System.arraycopy(hmac(prk, input), 0, okm, 0, length);
        return okm;
    }
}
