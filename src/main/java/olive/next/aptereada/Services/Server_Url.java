/*
 * Holds the backend endpoints as static strings, each built by appending an api path to BASE_URL.
 */
package olive.next.aptereada.Services;

/**
 * The backend's addresses. The base is a setting: the system property "aptereada.server", this
 * machine by default.
 */
public class Server_Url {
    /**
     * Read once when the class loads, and the endpoints below are concatenated then, so assigning
     * BASE_URL later does not change them. The base must end in a slash, because the paths are
     * appended without one.
     */
    public static String BASE_URL = System.getProperty("aptereada.server", "http://localhost:8080/");
    public static String IMG_URL = BASE_URL;
    public static String LOGIN = BASE_URL + "api/login";
    public static String REGISTER = BASE_URL + "api/register";
    public static String TERMS_COND = BASE_URL + "api/terms";
    public static String GET_COMPLEXITY = BASE_URL + "api/complexity";
    public static String UPDATE = BASE_URL + "api/update";
    public static String GET_ACTIVE_PLANS = BASE_URL + "api/active_plans";
    public static String UPDATE_PLAN = BASE_URL + "api/update_plan";
    public static String GET_WORKOUT = BASE_URL + "api/workout";
    public static String SAVE_WORKOUT = BASE_URL + "api/save_workout";
    public static String GET_WorkOutHistory = BASE_URL + "api/workout_history";
    public static String SAVE_RATING_FEEDBACK = BASE_URL + "api/rating_feedback";
}
