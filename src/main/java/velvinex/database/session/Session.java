package velvinex.database.session;

import velvinex.database.SessionBase;

/**
 * Adds nothing to SessionBase.
 */
public interface Session extends SessionBase {}
