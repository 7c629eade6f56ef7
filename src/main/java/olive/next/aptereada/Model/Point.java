package olive.next.aptereada.Model;

/**
 * One point of a run's route; Extras.runPointList and MapTrackingActivity hold them.
 */
public class Point {
}
