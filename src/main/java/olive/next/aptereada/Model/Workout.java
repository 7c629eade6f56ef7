/*
 * ORMLite maps this class to the workout table, one row per finished exercise; every value is kept
 * as a string.
 */
package olive.next.aptereada.Model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One exercise the user has done on the current day; kept until the day is sent to the server.
 */
@DatabaseTable(tableName = "workout")
public class Workout {
    /**
     * Assigned by the database on insert, so new objects leave it unset.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * ORMLite names each column after its field, so renaming userId would break SuccessActivity's
     * query on "userId".
     */
    @DatabaseField
    private String userId;
    @DatabaseField
    private String complexityId;
    @DatabaseField
    private String weekId;
    @DatabaseField
    private String dayId;
    @DatabaseField
    private String workoutId;
    @DatabaseField
    private String workoutTimeTotal;
    /**
     * Sent to the server as total_time by SuccessActivity.
     */
    @DatabaseField
    private String workoutTimeDone;
    @DatabaseField
    private String index;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getComplexityId() {
        return complexityId;
    }

    public void setComplexityId(String complexityId) {
        this.complexityId = complexityId;
    }

    public String getWeekId() {
        return weekId;
    }

    public void setWeekId(String weekId) {
        this.weekId = weekId;
    }

    public String getDayId() {
        return dayId;
    }

    public void setDayId(String dayId) {
        this.dayId = dayId;
    }

    public String getWorkoutId() {
        return workoutId;
    }

    public void setWorkoutId(String workoutId) {
        this.workoutId = workoutId;
    }

    public void setWorkoutTimeTotal(String workoutTimeTotal) {
        this.workoutTimeTotal = workoutTimeTotal;
    }

    public String getWorkoutTimeDone() {
        return workoutTimeDone;
    }

    public void setWorkoutTimeDone(String workoutTimeDone) {
        this.workoutTimeDone = workoutTimeDone;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
