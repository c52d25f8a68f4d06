/*
 * Business layer for the item table: add rejects a blank name with an AppException before
 * inserting through the inherited dao, page runs the item.list paged query, and count runs plain
 * SQL through the inherited jdbcTemplate.
 */
package example;

import dp.dao.PagingList;
import dp.exception.AppException;
import dp.service.BaseService;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class ItemService extends BaseService {

    public void add(String name) {
        // isBlank is true for null, for empty and for whitespace-only names such as "  ".
        if (StringUtils.isBlank(name)) {
            throw new AppException("EMPTY_NAME", "名称不能为空");
        }
        dao.insert("item.insert", Collections.singletonMap("itemName", name));
    }

    public PagingList<Map> page(int pageIndex, int limit) {
        return dao.queryForPagingList("item.list", null, pageIndex, limit, Map.class);
    }

    public int count() {
        return jdbcTemplate.queryForObject("select count(*) from item", Integer.class);
    }
}
