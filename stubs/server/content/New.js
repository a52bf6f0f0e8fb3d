{
 "Images": [
  {
   "base": "rose1",
   "art": "Ana Lima",
   "src": "https://example.com/photos/rose1",
   "lic": "cc0",
   "img": "",
   "pub": "2026-01-15"
  },
  {
   "base": "heart1",
   "art": "Ben Okafor",
   "src": "https://example.com/photos/heart1",
   "lic": "by",
   "img": "",
   "pub": "2026-01-15"
  },
  {
   "base": "new1",
   "art": "Chloe Martin",
   "src": "https://example.com/photos/new1",
   "lic": "cc0",
   "img": "",
   "pub": "2099-01-01"
  }
 ]
}
