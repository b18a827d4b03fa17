package lorvabex.utils;

/** API paths, appended to "https://" + domain + hosting path, and the request header names. */
public class Config {
    /**
     * The open, broker and user forms of one resource are separate constants; this class does not
     * choose between them.
     */
    public static final String GET_TOP_SCHEME_OPEN_DATA = "/api/open/topSchemes";
    public static final String GET_TOP_SCHEME_BROKER_DATA = "/api/broker/topSchemes";
    public static final String GET_TOP_SCHEME_DATA = "/api/user/topSchemes";
    // callers append the query straight after this path, so it ends in "?"
    public static final String GET_TOP_SCHEME_LIST_NSE = "/api/user/topSchemes/exchange?";
    public static final String GET_TOP_SCHEME_OPEN_OBJ_DATA = "/api/open/objectives";
    public static final String GET_TOP_SCHEME_BROKER_OBJ_DATA = "/api/broker/objectives";
    public static final String GET_TOP_SCHEME_OBJ_DATA = "/api/user/objectives";
    public static final String GET_TOP_SCHEME_OPEN_FUND_DATA = "/api/open/funds";
    public static final String GET_TOP_SCHEME_BROKER_FUND_DATA = "/api/broker/funds";
    public static final String GET_TOP_SCHEME_FUND_DATA = "/api/user/funds";
    public static final String GET_NFO_SCHEME_OPEN_LIST_API = "/api/open/nfoSchemes";
    public static final String GET_NFO_SCHEME_BROKER = "/api/broker/nfoSchemes";
    public static final String GET_NFO_SCHEME_LIST_API = "/api/user/nfoSchemes";
    /**
     * The constants from here on are user-only paths with no open or broker form.
     */
    public static final String GET_CLIENT_INFO_API = "/api/user/clientInfo";
    public static final String GET_IIN_BY_APP_ID_API = "/api/user/nse/iin";
    public static final String BSE_GET_UCC_BY_APP_ID_API = "/api/user/bse/ucc";
    public static final String MFU_GET_CAN_BY_APP_ID_API = "/api/user/mfu/can";

    /**
     * These three are a header name and key names, not paths, so they are never appended to the
     * domain.
     */
    public static final String ACCEPT_LANGUAGE = "Accept-Language";
    public static final String EX_TYPE = "exType";
    public static final String SELECTED_USER_INFO = "selectedUserInfo";
}
