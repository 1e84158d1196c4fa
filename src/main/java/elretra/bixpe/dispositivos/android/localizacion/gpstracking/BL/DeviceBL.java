package elretra.bixpe.dispositivos.android.localizacion.gpstracking.BL;

import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.IHandlerDeviceEvents;

/**
 * Class which contains the BL for devices.
 */
public class DeviceBL {

	/**
	 * Stays null until setListener is called. Until then UnregisterDevice does nothing.
	 */
	private IHandlerDeviceEvents m_HandlerEvents;
	
	public DeviceBL()
	{
		
	}
	
	/**
	 * Registers a device.
	 * @param PhoneNumber Phone number of the device
	 * @param Imei Imei of the device
	 * @param Code Confirmation code (received through SMS)
	 * @return Result  Result of the operation
	 */
	public Result Register(String PhoneNumber, String Imei, String Code)
	{
		Result vResult= new Result();
		
		// Only the confirmation code decides the outcome, compared ignoring case with "codeok". A
		// null Code throws.
		if(Code.equalsIgnoreCase("codeok"))
		{
			vResult.ErrorCode = Result.OP_OK;
			vResult.ResultText = "";
		}
		else
		{
			vResult.ErrorCode = Result.OP_REGISTER_CODE_INVALID;
			vResult.ResultText = "The code entered is invalid";
		}
		
		return vResult;
	}
	
	/** Changes the name of the device 
	 * @param IdDevice Id of the device to change the name
	 * @param NewName New name of the device 
	 * @return Result of the operation
	 */
	public Result ChangeName(int IdDevice, String NewName)
	{
		Result vResult= new Result();	

		// Comparison ignores case, so "NEWNAME" also succeeds. Any other name gives
		// OP_ERROR_NOT_DEFINED. A null NewName throws.
		if(NewName.equalsIgnoreCase("newname"))
		{
			vResult.ErrorCode = Result.OP_OK;
			vResult.ResultText = "";			
		}
		else if(NewName.equalsIgnoreCase("errorName"))
		{
			vResult.ErrorCode = Result.OP_DEVICENAME_NOTVALID;
			vResult.ResultText = "The name introduced is not a valid name.";
		}
		else
		{
			vResult.ErrorCode = Result.OP_ERROR_NOT_DEFINED;
			vResult.ResultText = "Please introduce newName or errorName for testing";
		}
		
		return vResult;

	}	
	
	/**
	 * Sets the handler of the device's events.
	 * @param oHandler Handler of the device's events.
	 */
	public void setListener(IHandlerDeviceEvents oHandler)
	{
		m_HandlerEvents = oHandler;
	}
	
	/**
	 * Unregister the current device.
	 */
	public void UnregisterDevice()
	{
		// The handler runs synchronously on the caller's thread.
		if(m_HandlerEvents!=null)
			m_HandlerEvents.onDeviceUnregistered();		
	}
	
	/**
	 * Blocks the uninstall option.
	 */
	public void BlockUninstall()
	{
		
	}
}
