/*
 * Supplies fixed sample tracking data instead of querying any store. GetLastPositions builds eight
 * hand-set Position entries for device 1 or 2 and none for other ids, with timestamps counted back
 * from the moment of the call. GetLastPositionsByDate returns that same list without filtering it.
 * setListener stores one IHandlerPositionEvents, and SavePosition only forwards each position to
 * it, so a position saved before a listener is set goes nowhere.
 */
package elretra.bixpe.dispositivos.android.localizacion.gpstracking.BL;

import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.EMovementStatus;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.EPositionType;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.IHandlerPositionEvents;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.Position;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.PositionRepresentation;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class PositionBL {
	/**
	 * The single receiver for SavePosition; it is null until setListener runs, and each later
	 * setListener call replaces it.
	 */
	IHandlerPositionEvents m_HandlerEvents;
	
	/**
	 * Gets the last device positions
	 * @param IdDevice Id of the device
	 * @param PendingItems Pending positions to retrieve
	 * @return Vector of positions
	 */
	public Vector<Position> GetLastPositions(int IdDevice, int PendingItems)
	{
		// PendingItems is never read. The vector holds eight entries when IdDevice is 1 or 2 and
		// stays empty for any other id, including 0 or negatives. Each call builds new Position
		// objects.
		Vector<Position> vPositions = new Vector<Position>();		
		Calendar vCal = Calendar.getInstance();
		// Starts eight minutes before the call, and the calendar advances one minute before each
		// later entry. Example: called at 10:00, entries one to six get 09:52 through 09:57.
		vCal.add(Calendar.MINUTE, -8);
		
		// Device 1 track: speeds run 100, 123, 116, 40, 3, 40, 80 and end at 0 with a STOPPED
		// entry.
		if(IdDevice==1)
		{
		
			Position oPos; 
			oPos= new Position();
			oPos.Id = 1;
			oPos.Address = "C/ prueba nº3 (Madrid)";
			oPos.BatteryLevel=90;
			oPos.Course = 0;
			oPos.Latitude = 40.490922;
			oPos.Longitude = -3.956970;
			oPos.DateTime =vCal.getTime(); 
			oPos.PositionType=EPositionType.GPS;
			oPos.Speed = 100d;
			// Each entry gets its own PositionRepresentation, and HasAlert is false for every
			// entry in both branches.
			oPos.Representation=new PositionRepresentation();
			oPos.Representation.HasAlert = false;
			// MovementStatus is set by hand for each entry, not computed from Speed or
			// coordinates.
			oPos.Representation.MovementStatus=EMovementStatus.SECOND_INTERVAL;
			vPositions.add(oPos);
			
			
			//Go mas 1 minute
			vCal.add(Calendar.MINUTE, 1);
			oPos= new Position();
			oPos.Id = 2;
			oPos.Address = "C/ prueba nº4 (Madrid)";
			oPos.BatteryLevel=88;
			oPos.Course = 0;
			oPos.Latitude = 40.484859;
			oPos.Longitude = -3.937640;
			oPos.DateTime =vCal.getTime(); 
			oPos.PositionType=EPositionType.GPS;
			oPos.Speed = 123d;
			oPos.Representation=new PositionRepresentation();
			oPos.Representation.HasAlert = false;
			oPos.Representation.MovementStatus=EMovementStatus.THIRD_INTERVAL;
			vPositions.add(oPos);

			//Go mas 1 minute
			vCal.add(Calendar.MINUTE, 1);
			oPos= new Position();
			oPos.Id = 3;
			oPos.Address = "C/ prueba nº5 (Madrid)";
			oPos.BatteryLevel=87;
			oPos.Course = 0;
			oPos.Latitude = 40.482171;
			oPos.Longitude = -3.922440;
			oPos.DateTime =vCal.getTime(); 
			oPos.PositionType=EPositionType.GPS;
			oPos.Speed = 116d;
			oPos.Representation=new PositionRepresentation();
			oPos.Representation.HasAlert = false;
			oPos.Representation.MovementStatus=EMovementStatus.SECOND_INTERVAL;
			vPositions.add(oPos);
			
			//Go mas 1 minute
			vCal.add(Calendar.MINUTE, 1);
			oPos= new Position();
			oPos.Id = 4;
			oPos.Address = "C/ prueba nº7 (Madrid)";
			oPos.BatteryLevel=87;
			oPos.Course = 0;
			// Entries three, four and five share one coordinate pair while the speed drops from
			// 116 to 40 to 3.
			oPos.Latitude = 40.482171;
			oPos.Longitude = -3.922440;
			oPos.DateTime =vCal.getTime(); 
			oPos.PositionType=EPositionType.GPS;
			oPos.Speed = 40d;
			oPos.Representation=new PositionRepresentation();
			oPos.Representation.HasAlert = false;
			oPos.Representation.MovementStatus=EMovementStatus.FIRST_INTERVAL;
			vPositions.add(oPos);

			//Go mas 1 minute
			vCal.add(Calendar.MINUTE, 1);
			oPos= new Position();
			oPos.Id = 5;
			oPos.Address = "C/ prueba nº7 (Madrid)";
			oPos.BatteryLevel=87;
			oPos.Course = 0;
			oPos.Latitude = 40.482171;
			oPos.Longitude = -3.922440;
			oPos.DateTime =vCal.getTime(); 
			oPos.PositionType=EPositionType.GPS;
			oPos.Speed = 3d;
			oPos.Representation=new PositionRepresentation();
			oPos.Representation.HasAlert = false;
			oPos.Representation.MovementStatus=EMovementStatus.STEADY;
			vPositions.add(oPos);

			//Go mas 1 minute
			vCal.add(Calendar.MINUTE, 1);
			oPos= new Position();
			oPos.Id = 6;
			oPos.Address = "C/ prueba nº7 (Madrid)";
			oPos.BatteryLevel=87;
			oPos.Course = 0;
			oPos.Latitude = 40.489874;
			oPos.Longitude = -3.961332;
			oPos.DateTime =vCal.getTime(); 
			oPos.PositionType=EPositionType.GPS;
			oPos.Speed = 40d;
			oPos.Representation=new PositionRepresentation();
			oPos.Representation.HasAlert = false;
			oPos.Representation.MovementStatus=EMovementStatus.FIRST_INTERVAL;
			vPositions.add(oPos);


			//Go mas 1 minute
			vCal.add(Calendar.MINUTE, 1);
			oPos= new Position();
			// Id 6 is used a second time here, so Id does not identify an entry uniquely within
			// the returned list.
			oPos.Id = 6;
			oPos.Address = "C/ prueba nº7 (Madrid)";
			oPos.BatteryLevel=84;
			oPos.Course = 0;
			oPos.Latitude = 40.487589;
			oPos.Longitude = -3.967126;
			// Stamped with the current time rather than the calendar, so this entry is later than
			// the next one. Called at 10:00, it gets 10:00 and the following entry gets 09:59, so
			// the list is not in time order.
			oPos.DateTime =new Date(); 
			oPos.PositionType=EPositionType.GPS;
			oPos.Speed = 80d;
			oPos.Representation=new PositionRepresentation();
			oPos.Representation.HasAlert = false;
			oPos.Representation.MovementStatus=EMovementStatus.FIRST_INTERVAL;
			vPositions.add(oPos);
			
			
			//Go mas 1 minute			
			vCal.add(Calendar.MINUTE, 1);
			oPos= new Position();
			oPos.Id = 7;
			oPos.Address = "C/ prueba nº1 (Madrid)";
			oPos.BatteryLevel=80;
			oPos.Course = 0;
			oPos.Latitude = 40.485312;
			oPos.Longitude = -3.973402;
			// The calendar now reads one minute before the call, so this last entry is 09:59 for a
			// call at 10:00.
			oPos.DateTime =vCal.getTime(); 
			oPos.PositionType=EPositionType.GPS;
			oPos.Speed = 0d;
			oPos.Representation=new PositionRepresentation();
			oPos.Representation.HasAlert = false;
			oPos.Representation.MovementStatus=EMovementStatus.STOPPED;
			
			vPositions.add(oPos);
		}
		else if(IdDevice==2)
		{
			// Device 2 track: same timing pattern and Ids as device 1, moving south along
			// longitude -3.7495759. After the first step, latitude drops 0.009 per entry, for
			// example 40.4820638 to 40.4730638 between entries two and three.
			Position oPos; 
			oPos= new Position();
			oPos.Id = 1;
			oPos.Address = "C/ prueba nº3 (Madrid)";
			oPos.BatteryLevel=90;
			oPos.Course = 0;
			oPos.Latitude = 40.4980638;
			oPos.Longitude = -3.7495759;
			oPos.DateTime =vCal.getTime(); 
			oPos.PositionType=EPositionType.GPS;
			oPos.Speed = 30d;
			oPos.Representation=new PositionRepresentation();
			oPos.Representation.HasAlert = false;
			oPos.Representation.MovementStatus=EMovementStatus.FIRST_INTERVAL;
			vPositions.add(oPos);
			
			
			//Go mas 1 minute
			vCal.add(Calendar.MINUTE, 1);
			oPos= new Position();
			oPos.Id = 2;
			oPos.Address = "C/ prueba nº4 (Madrid)";
			oPos.BatteryLevel=88;
			oPos.Course = 0;
			oPos.Latitude = 40.4820638;
			oPos.Longitude = -3.7495759;
			oPos.DateTime =vCal.getTime(); 
			oPos.PositionType=EPositionType.GPS;
			oPos.Speed = 123d;
			oPos.Representation=new PositionRepresentation();
			oPos.Representation.HasAlert = false;
			oPos.Representation.MovementStatus=EMovementStatus.THIRD_INTERVAL;
			vPositions.add(oPos);

			//Go mas 1 minute
			vCal.add(Calendar.MINUTE, 1);
			oPos= new Position();
			oPos.Id = 3;
			oPos.Address = "C/ prueba nº5 (Madrid)";
			oPos.BatteryLevel=87;
			oPos.Course = 0;
			oPos.Latitude = 40.4730638;
			oPos.Longitude = -3.7495759;
			oPos.DateTime =vCal.getTime(); 
			oPos.PositionType=EPositionType.GPS;
			oPos.Speed = 140d;
			oPos.Representation=new PositionRepresentation();
			oPos.Representation.HasAlert = false;
			oPos.Representation.MovementStatus=EMovementStatus.FIRST_INTERVAL;
			vPositions.add(oPos);
			
			//Go mas 1 minute
			vCal.add(Calendar.MINUTE, 1);
			oPos= new Position();
			oPos.Id = 4;
			oPos.Address = "C/ prueba nº7 (Madrid)";
			oPos.BatteryLevel=87;
			oPos.Course = 0;
			oPos.Latitude = 40.4640638;
			oPos.Longitude = -3.7495759;
			oPos.DateTime =vCal.getTime(); 
			oPos.PositionType=EPositionType.GPS;
			oPos.Speed = 90d;
			oPos.Representation=new PositionRepresentation();
			oPos.Representation.HasAlert = false;
			oPos.Representation.MovementStatus=EMovementStatus.SECOND_INTERVAL;
			vPositions.add(oPos);

			//Go mas 1 minute
			vCal.add(Calendar.MINUTE, 1);
			oPos= new Position();
			oPos.Id = 5;
			oPos.Address = "C/ prueba nº7 (Madrid)";
			oPos.BatteryLevel=87;
			oPos.Course = 0;
			oPos.Latitude = 40.4550638;
			oPos.Longitude = -3.7495759;
			oPos.DateTime =vCal.getTime(); 
			oPos.PositionType=EPositionType.GPS;
			oPos.Speed = 30d;
			oPos.Representation=new PositionRepresentation();
			oPos.Representation.HasAlert = false;
			oPos.Representation.MovementStatus=EMovementStatus.FIRST_INTERVAL;
			vPositions.add(oPos);

			//Go mas 1 minute
			vCal.add(Calendar.MINUTE, 1);
			oPos= new Position();
			oPos.Id = 6;
			oPos.Address = "C/ prueba nº7 (Madrid)";
			oPos.BatteryLevel=87;
			oPos.Course = 0;
			oPos.Latitude = 40.4460638;
			oPos.Longitude = -3.7495759;
			oPos.DateTime =vCal.getTime(); 
			oPos.PositionType=EPositionType.GPS;
			oPos.Speed = 20d;
			oPos.Representation=new PositionRepresentation();
			oPos.Representation.HasAlert = false;
			oPos.Representation.MovementStatus=EMovementStatus.FIRST_INTERVAL;
			vPositions.add(oPos);


			//Go mas 1 minute
			vCal.add(Calendar.MINUTE, 1);
			oPos= new Position();
			// The same duplicate Id 6 and current-time stamp as in device 1, so here too the
			// seventh entry is dated after the eighth.
			oPos.Id = 6;
			oPos.Address = "C/ prueba nº7 (Madrid)";
			oPos.BatteryLevel=84;
			oPos.Course = 0;
			oPos.Latitude = 40.4370638;
			// Only this entry leaves the shared longitude, sitting 0.02 degrees further west.
			oPos.Longitude = -3.7695759;
			oPos.DateTime =new Date(); 
			oPos.PositionType=EPositionType.GPS;
			oPos.Speed = 3d;
			oPos.Representation=new PositionRepresentation();
			oPos.Representation.HasAlert = false;
			oPos.Representation.MovementStatus=EMovementStatus.STEADY;
			vPositions.add(oPos);
			
			
			//Go mas 1 minute			
			vCal.add(Calendar.MINUTE, 1);
			oPos= new Position();
			oPos.Id = 7;
			oPos.Address = "C/ prueba nº1 (Madrid)";
			oPos.BatteryLevel=80;
			oPos.Course = 0;
			oPos.Latitude = 40.4380638;
			oPos.Longitude = -3.7495759;
			oPos.DateTime =vCal.getTime(); 
			oPos.PositionType=EPositionType.GPS;
			oPos.Speed = 100d;
			oPos.Representation=new PositionRepresentation();
			oPos.Representation.HasAlert = false;
			// Movement status again does not follow speed across this branch; the 140 entry is
			// FIRST_INTERVAL while this 100 entry is SECOND_INTERVAL.
			oPos.Representation.MovementStatus=EMovementStatus.SECOND_INTERVAL;
			
			vPositions.add(oPos);

		}
		
		
		// Ids other than 1 and 2 reach here with the vector still empty.
		return vPositions;
		
		
	}


	/** Gets the last positions between 2 dates
	 * @param IdDevice Id of the device
	 * @param StartDate Start date for positions. 
	 * @param EndDate End date for positions
	 * @return Vector of positions
	 */
	public Vector<Position> GetLastPositionsByDate(int IdDevice, Date StartDate, Date EndDate)
	{
		// StartDate and EndDate are not read and the entries are not filtered by them. The 1
		// passed as PendingItems has no effect, so the result equals GetLastPositions for the same
		// device.
		return GetLastPositions(IdDevice, 1);
	}

	/**
	 * Sets the handler of incoming position events.
	 * @param oHandler
	 */
	public void setListener(IHandlerPositionEvents oHandler)
	{
		// Passing null clears the handler, after which SavePosition has no effect.
		m_HandlerEvents = oHandler;
	}
	
	/**
	 * Passes the given position to the position events handler.
	 * @param IdDevice Id of the device
	 * @param Pos Position to save
	 */
	public void SavePosition(int IdDevice, Position Pos)
	{
		// Nothing is stored here; the position only reaches the handler, and with no handler set
		// the call returns without any effect.
		if(m_HandlerEvents!=null)
			m_HandlerEvents.onPositionReceived(IdDevice, Pos);
	}
}
