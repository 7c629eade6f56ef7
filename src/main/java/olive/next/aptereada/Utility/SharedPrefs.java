/*
 * Names the preference file and the keys stored in it, so readers and writers use the same
 * strings.
 */
package olive.next.aptereada.Utility;

public class SharedPrefs {
    //SharedPreferences
    public static String SHARED_PREF_NAME="FitnessTracker";
    //User SharedPreferences Keys
    public  static String FirstTime="FirstTime";
    public  static String Logged_In="Logged_In";
    //SignUp Shared Preferences Keys
    public static String Referral_Id="Referral_Id";
    /**
     * User id key; the history request reads it with a default of "0", the feedback save with an
     * empty string.
     */
    public static String Id="Id";
    public static String First_Name="First_Name";
    public static String Last_Name="Last_Name";
    public static String Category_Id="Category_Id";
    public static String Unique_Id="Unique_Id";
    public static String Title="Title";
    public static String ArtistName="ArtistName";
    public static String Gender="Gender";
    public static String Email="Email";
    public static String Password="Password";
    public static String Phone="Phone";
    public static String Age="Age";
    public static String IsValid="IsValid";
    /**
     * Complexity_Id, Week_Id and Day_Id are sent with each feedback save and default to an empty
     * string when absent.
     */
    public static String Complexity_Id="Complexity_Id";
    public static String Week_Id="Week_Id";
    public static String Time1="Time1";
    public static String Time2="Time2";
    public static String Day_Id="Day_Id";
    public static String Fitness_Goal="Fitness_Goal";
    public static String Distance="Distance";
    public static String ReferralLastAdded="ReferralLastAdded";
    public static String TotalReferralCount="TotalReferralCount";
    public static String TrainingEdited="TrainingEdited";

}
