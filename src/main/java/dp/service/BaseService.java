/*
 * Abstract base that gives services a logger named after the concrete subclass, plus optional
 * injected data access and transaction beans.
 */
package dp.service;

import dp.dao.GenericDao;
import dp.dao.JdbcTemplate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.PlatformTransactionManager;

public abstract class BaseService {
    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * required=false lets a subclass start without any of these beans, which leaves the field
     * null; the setters allow wiring them by hand instead.
     */
    @Autowired(required = false)
    protected GenericDao dao;
    @Autowired(required = false)
    protected JdbcTemplate jdbcTemplate;
    @Autowired(required = false)
    protected PlatformTransactionManager txManager;

    public void setDao(GenericDao dao) {
        this.dao = dao;
    }

    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public void setTxManager(PlatformTransactionManager txManager) {
        this.txManager = txManager;
    }
}
