/*
 * Maps /item requests onto ItemService and answers each through BaseAction's output helpers: add
 * stores a name and answers the new row count, list answers one page, count answers the total, and
 * hello streams a classpath text file inline.
 */
package example;

import dp.web.BaseAction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/** A @RestController: output() writes the answer itself, so no view is rendered after it. */
@RestController
@RequestMapping("/item")
public class ItemAction extends BaseAction {
    @Autowired
    private ItemService itemService;

    @RequestMapping("/add")
    public void add(String name) {
        itemService.add(name);
        output(itemService.count());
    }

    @RequestMapping("/list")
    public void list(@RequestParam(defaultValue = "1") int page) {
        // The page size is fixed at 2, and the page number defaults to 1 when the request has no
        // page parameter.
        output(itemService.page(page, 2));
    }

    @RequestMapping("/count")
    public void count() {
        output(itemService.count());
    }

    @RequestMapping("/hello")
    public void hello() {
        outputFile("hello.txt", getClass().getResourceAsStream("/example/hello.txt"), true);
    }
}
