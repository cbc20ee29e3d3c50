package app.tree;

public class ScheduleHolder {
   private ThreatEntry schedule;

   public ScheduleHolder() {
      super();
   }

   public String toString() {
      return this.schedule.toString();
   }
}
