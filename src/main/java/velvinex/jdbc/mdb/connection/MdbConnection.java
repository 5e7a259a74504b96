package velvinex.jdbc.mdb.connection;

import java.sql.SQLException;
import java.util.Properties;

import velvinex.database.session.Session;
import velvinex.jdbc.common.h2.CommonConnection2;
import velvinex.jdbc.common.h2.CommonDriver2;

public class MdbConnection extends CommonConnection2 {
	
	public MdbConnection(
			CommonDriver2 driver,  
    		Properties info) throws SQLException {
		
		super(driver, info);
	}

	@Override
	protected Session createSession(Properties props) throws SQLException {		
		return new MdbSession(props);
	}

	
}
