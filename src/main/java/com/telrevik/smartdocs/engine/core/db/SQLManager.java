/*
 * Runs a parameterized update against a named catalog: the constructor borrows a connection from
 * RemoteDataSource and switches it to that catalog, and executeUpdate binds the parameters, runs
 * the statement and closes the connection whether it succeeds or fails.
 */
package com.telrevik.smartdocs.engine.core.db;

import com.telrevik.smartdocs.engine.errors.DBConfigurationException;
import com.telrevik.smartdocs.engine.utils.LogManager;
import com.telrevik.smartdocs.engine.utils.RemoteDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public class SQLManager {

    Connection con = null;

    public SQLManager(String db) throws DBConfigurationException, SQLException {
        con = RemoteDataSource.getInstance().getConnection();

        try {
            // If the catalog cannot be set, the connection is closed before the exception is
            // rethrown, so no connection is left open on the wrong catalog.
            con.setCatalog(db);
        } catch (SQLException ex) {
            con.close();
            throw ex;
        }
        LogManager.logger.info("Current DB: " + db);
    }

    public void executeUpdate(String query, List<String> queryParams) throws SQLException {

        try (PreparedStatement pstmt = con.prepareStatement(query)) {

            int index=0;

            LogManager.logger.info("Connection Catalog: " + con.getCatalog());
            LogManager.logger.info("[Select] " + query);

            // JDBC parameter indexes start at 1, so index is raised before each set; the list
            // order must match the order of the ? marks.
            for(String queryParam: queryParams) {
                index++;
                pstmt.setString(index, queryParam);
                LogManager.logger.info("[Params] " + queryParam);
            }
            pstmt.executeUpdate();
            con.close();

        } catch (SQLException ex) {
            // The exception is logged and rethrown, so callers see the failure.
            LogManager.logger.error(ex);
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException e) {
                        /* ignore */ }
            }
            throw ex;
        }
    }

}
