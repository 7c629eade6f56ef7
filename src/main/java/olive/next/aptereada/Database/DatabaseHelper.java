/*
 * Opens an ORMLite-managed SQLite database that holds one table of Workout rows, and hands out a
 * cached DAO for that table. The table is created on first open. On a version change it is dropped
 * and created again, so saved rows do not survive an upgrade. close clears the cached DAO, so the
 * next getWorkoutDao call fetches a fresh one.
 */
package olive.next.aptereada.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;

import olive.next.aptereada.Model.Workout;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME ="fitnessDB.db";
    private static final int DATABASE_VERSION = 1;

    private Dao<Workout,Integer> workoutDao = null;

    public DatabaseHelper(Context context){
        // The file lives in a DB folder under the app's private files directory rather than in the
        // default databases folder.
        super(context, context.getFilesDir() + File.separator + "DB" + File.separator + DATABASE_NAME,null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Workout.class);
        } catch (SQLException e) {
            // The overridden signature allows no checked exception, so table errors surface as
            // unchecked ones.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, Workout.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public Dao<Workout,Integer> getWorkoutDao() throws SQLException {
        if(workoutDao == null){
            workoutDao = getDao(Workout.class);
        }
        return workoutDao;
    }


    @Override
    public void close() {
        workoutDao = null;
        super.close();
    }
}
